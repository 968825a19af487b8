/*
 * Builds a share intent for a book with its title and link, attaching the cover image when it can
 * be saved to shared storage. share loads the cover as a bitmap with Glide; if that fails only the
 * text is shared, and otherwise checkPermissionAndShare either shares at once, asks for the
 * storage write permission (request 1050), or falls back to text only. The activity must pass its
 * permission result to onPermissionResult and its activity result to onShareResult, which deletes
 * the temporary PNG written for request 1051. The pending book, bitmap and temporary path live in
 * static fields shared by every call.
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
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.internet.ApiClient;

public class BookLauncher {

    /**
     * Hold the cover and book between checkPermissionAndShare and the later sendShare call;
     * shareIntent sets both back to null once the chooser is started.
     */
    private static Bitmap pendingBitmap;
    private static Book pendingBook;
    /**
     * Absolute path of the PNG written by saveTempImage, kept so clearTempImage can delete it
     * after the chooser returns.
     */
    private static String tempPath;

    /**
     * Returns a file Uri to a new PNG in the public Pictures directory, or null if the file cannot
     * be created or written, in which case shareIntent sends text only.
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
            // PNG is lossless, so the quality value 90 has no effect on the output.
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
            Log.d("BookShareHelper", "Share cover removed from " + tempPath);
            tempPath = null;
        }
    }

    /**
     * Only 1051, the request code shareIntent passes to the chooser, deletes the temporary cover;
     * other codes are ignored so the activity can forward every result here.
     */
    public static void onShareResult(int requestCode) {
        switch (requestCode) {
            case 1051:
                clearTempImage();
                break;
            default:
                break;
        }
    }

    public static void onPermissionResult(Activity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1050:
                // An empty grantResults array, as when the dialog is cancelled, counts as denied
                // and shares the text without the cover.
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
     * Both listener callbacks return true, so Glide does not deliver the result to the target and
     * the share goes ahead from the callback alone.
     */
    public static void share(final Activity activity, final Book book) {
        try {
            Glide.with(activity).load(ApiClient.getCoverUrl(book)).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    shareIntent(activity, book, null, true);
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    checkPermissionAndShare(activity, book, resource);
                    return true;
                }
            }).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        } catch (Exception e) {
            Log.e("BookShareHelper", "Can't share");
        }
    }

    /**
     * Uses the book and bitmap stored by checkPermissionAndShare, because the permission callback
     * has only the activity and the request code.
     */
    private static void sendShare(Activity activity, boolean cover) {
        shareIntent(activity, pendingBook, pendingBitmap, cover);
    }

    /**
     * Book and bitmap are kept so sendShare can finish the share after the permission dialog. When
     * a rationale should be shown (the user denied it before), the text is shared without the cover.
     */
    private static void checkPermissionAndShare(Activity activity, Book book, Bitmap bitmap) {
        pendingBitmap = bitmap;
        pendingBook = book;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                sendShare(activity, false);
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1050);
        } else
            shareIntent(activity, book, bitmap, true);
    }

    private static void shareIntent(Activity activity, Book book, Bitmap bitmap, boolean cover) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The message string is formatted with the book title and the book page link from
        // ApiClient.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.book_control_panel_share, book.getTitle(), ApiClient.getBookUrl(book)));
        intent.setType("text/plain");

        if (bitmap != null && cover) {
            Uri uri = saveTempImage(bitmap);
            if (uri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        // Lets the receiving app read the attached file Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.message_share_to)), 1051);
        pendingBitmap = null;
        pendingBook = null;
    }
}
