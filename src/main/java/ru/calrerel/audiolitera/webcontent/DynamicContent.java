/*
 * Returns the plain text of a content item's HTML. The file path comes from AudioFileManager, with
 * the bundled asset copy dynamic_content/<id>.html as a fallback when that file cannot be read.
 * The HTML is parsed with Jsoup, its title element is removed, and the body's text is returned.
 * The result is null when no path is known or when neither source can be read.
 */
package ru.calrerel.audiolitera.webcontent;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import ru.calrerel.audiolitera.audio.AudioFileManager;
import ru.calrerel.audiolitera.database.entities.Audio;

public class DynamicContent {

    public static String getDynamicContent(Context context, Long contentId) {
        String content = null;

        // A bare Audio carries only the id needed for the path lookup.
        Audio audio = new Audio();
        audio.setId(contentId);
        String localPath = AudioFileManager.getHtmlFilePath(context, audio, 1);
        try {

            // A null path goes straight to the catch, so the asset copy is not tried in that case.
            if (localPath == null) {
                throw new Resources.NotFoundException();
            }

            Uri localFileUri = Uri.parse(localPath);
            File file = new File(localFileUri.getPath());
            content = readFileText(file.getAbsolutePath());

            // Fall back to the copy bundled with the assets
            if (content == null) {
                // For contentId 12 this reads "dynamic_content/12.html".
                content = readAssetText(context, "dynamic_content/" + contentId + ".html");
            }


            if (content != null) {
                Document document = Jsoup.parse(content);
                document.select("title").remove();

                // text() turns the line breaks kept while reading into single spaces.
                return document.body().text();
            }
        } catch (Resources.NotFoundException e) {
            Log.e("DynamicContentWrapper", "No prayer text");
        }

        return null;
    }

    /**
     * Reads the whole file as UTF-8; any IOException, a missing file included, gives null rather
     * than partial text.
     */
    private static String readFileText(String path) {
        StringBuilder text = new StringBuilder();

        try {
            InputStream is = new FileInputStream(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops the line break, so it is added back.
                text.append(line).append('\n');
            }

            br.close();
        } catch (IOException e) {
            return null;
        }

        return text.toString();
    }

    /**
     * Same as readFileText, but reads from the APK's assets.
     */
    private static String readAssetText(Context context, String fileName) {
        StringBuilder text = new StringBuilder();

        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line).append('\n');
            }

            br.close();
        } catch (IOException e) {
            return null;
        }

        return text.toString();
    }

}
