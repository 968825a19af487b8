/*
 * Collects multipart form fields for an OkHttp upload and signs them: text values are kept both as
 * request bodies and as raw strings, images only as bodies. Reading map returns a copy of the
 * bodies plus a key field, the MD5 digest of the included text values in insertion order followed
 * by securityKey.
 */
package ru.calrerel.audiolitera.internet.model.post

import android.util.Log
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

open class PostParams {
    private val TAG = PostParams::class.simpleName

    private var _excludeParams: Array<String>? = null
    protected val _strMap = LinkedHashMap<String, String>()
    private val _map = LinkedHashMap<String, RequestBody>()

    constructor()

    constructor (excludeParams: Array<String>?) : this() {
        _excludeParams = excludeParams
    }

    protected open val securityKey: String
        get() = "YOUR_SECURITY_KEY"

    protected open fun getKey(): String {
        var key = ""

        // Only fields with a string value, those set by put, add to the digest; images and
        // excluded names are skipped.
        for ((paramKey, _) in _map) {
            // Exclude params
            if (_excludeParams?.contains(paramKey) == true) {
                continue
            }

            val field = _strMap[paramKey]

            if (field != null) {
                key += field
            }
        }
        key += securityKey

        return md5(key)
    }

    val map: LinkedHashMap<String, RequestBody>
        get() {
            // Make copy
            val map = LinkedHashMap(_map)
            val body = RequestBody.create(MediaType.parse("text/plain"), this.getKey())

            map["key"] = body

            for ((k, _) in map) {
                Log.d(TAG, "$k = ${_strMap[k]}")
            }
            Log.d(TAG, "key = ${this.getKey()}")

            return map
        }

    open fun put(key: String, value: String): PostParams {
        val body = RequestBody.create(MediaType.parse("text/plain"), value)

        _map[key] = body
        _strMap[key] = value

        return this
    }

    open fun putImage(key: String, file: File): PostParams {
        val body = RequestBody.create(MediaType.parse("image/*"), file)

        _map[key] = body

        return this
    }

    protected fun md5(source: String): String {
        val md          = MessageDigest.getInstance("MD5")
        val bytes       = md.digest(source.toByteArray())
        val bigInt      = BigInteger(1, bytes)

        // BigInteger drops leading zeros, so padding restores all 32 hex digits; e.g. a digest
        // whose first byte is 0x0a prints with 31 digits until padded.
        return bigInt.toString(16).padStart(32, '0')
    }
}
