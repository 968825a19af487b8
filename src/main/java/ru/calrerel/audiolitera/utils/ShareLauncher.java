/*
 * Shares the app's promotional text, which comes from DynamicContent, together with an app icon
 * image when it can be saved to shared storage. share loads the mipmap icon as a bitmap with
 * Glide; if loading fails only the text is sent, otherwise checkPermissionAndShare shares at once,
 * asks for the storage write permission with request 2050, or sends text only. The activity must
 * forward its permission result to onPermissionResult and the chooser result to onShareResult,
 * which deletes the temporary PNG written for request 2051. The pending bitmap and the temporary
 * file path are static fields shared by every call.
 */
package ru.calrerel.audiolitera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.webcontent.DynamicContent;

public class ShareLauncher {

    /**
     * Bitmap waiting for the permission answer; shareIntent sets it to null once the chooser is
     * started.
     */
    private static Bitmap pendingBitmap;
    /**
     * Path of the last PNG written by saveTempImage, deleted and reset by clearTempImage.
     */
    private static String tempPath;

    /**
     * Writes the bitmap as a PNG in the public Pictures directory and returns its file Uri, or
     * null on any failure so the share falls back to text.
     */
    private static Uri saveTempImage(Bitmap bitmap) {
        Uri image = null;
        File file = null;
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            file = File.createTempFile("tmp", ".png", storage);
            tempPath = file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            image = Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }

        return image;
    }

    private static void clearTempImage() {
        if (tempPath != null) {
            File file = new File(tempPath);
            file.delete();
            Log.d("AppShareHelper", "Share cover removed from " + tempPath);
            tempPath = null;
        }
    }

    /**
     * Only 2051, the request code of the chooser started in shareIntent, removes the temporary
     * image; any other code is ignored.
     */
    public static void onShareResult(int requestCode) {
        switch (requestCode) {
            case 2051:
                clearTempImage();
                break;
            default:
                break;
        }
    }

    public static void share(final Activity activity) {
        try {
            // Both listener methods return true, so Glide does not pass the bitmap on to the
            // target and the share continues from the callback.
            Glide.with(activity).load(R.mipmap.ic_share_app).asBitmap().listener(new RequestListener<Integer, Bitmap>() {
                @Override
                public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                    shareIntent(activity, null, true);
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    checkPermissionAndShare(activity, resource);
                    return true;
                }
            }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        } catch (Exception e) {
            Log.e("AppShareHelper", "Can't share");
        }
    }

    public static void onPermissionResult(Activity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2050:
                // A cancelled dialog gives an empty grantResults and is handled like a denial,
                // sending the text alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendShare(activity, true);
                } else {
                    sendShare(activity, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the bitmap stored before the permission request, since the permission callback carries
     * no bitmap.
     */
    private static void sendShare(Activity activity, boolean cover) {
        shareIntent(activity, pendingBitmap, cover);
    }

    /**
     * The bitmap is stored first so onPermissionResult can use it after the dialog. When a
     * rationale should be shown (the user denied it before), the share goes out without the image.
     */
    private static void checkPermissionAndShare(Activity activity, Bitmap bitmap) {
        pendingBitmap = bitmap;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                sendShare(activity, false);
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2050);
        } else
            shareIntent(activity, bitmap, true);
    }

    private static void shareIntent(Activity activity, Bitmap bitmap, boolean cover) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The share text is fetched from DynamicContent for the activity.
        intent.putExtra(Intent.EXTRA_TEXT, DynamicContent.getDynamicContent(activity, 4069L));
        intent.setType("text/plain");

        if (bitmap != null && cover) {
            Uri uri = saveTempImage(bitmap);
            if (uri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        // Grants the receiving app read access to the attached file Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.message_share_to)), 2051);
        // The bitmap is not recycled: the image loader keeps it and hands the same object to the
        // next share.
        pendingBitmap = null;
    }
}
