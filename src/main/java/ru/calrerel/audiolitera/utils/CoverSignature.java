/*
 * Glide cache key built from one int, so a cover cached under one signature is not reused when
 * asked for under another.
 */
package ru.calrerel.audiolitera.utils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CoverSignature implements com.bumptech.glide.load.Key {
    private int signature;

    public CoverSignature(int sign) {
        signature = sign;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The int goes big-endian into a 32-byte buffer, and the buffer is added to the digest
        // that names the disk cache entry.
        messageDigest.update(ByteBuffer.allocate(32).putInt(signature).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoverSignature && ((CoverSignature) o).signature == this.signature;
    }

    @Override
    public int hashCode() {
        return signature;
    }
}
