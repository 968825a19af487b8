/*
 * Static accessors over the app's default SharedPreferences for settings such as playback speed,
 * the last search, download mode, sort type, assets version, user email and the last played audio.
 * init must run before any getter or setter, because every one of them uses the static prefs
 * field. Each setter goes through putValue, which picks the typed put from the value's runtime
 * class and commits at once. Reading a key with a different type than it was stored with makes
 * SharedPreferences throw ClassCastException.
 */
package ru.calrerel.audiolitera.webcontent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.entities.Audio;

public class AppPreferences {

    private static SharedPreferences prefs;

    /**
     * Only Boolean, Long, Integer, String and Float are written; any other type, or null, writes
     * nothing, but commit still runs.
     */
    private static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }

        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }

        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }

        if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored.
        editor.commit();
    }

    public static void init(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setAppLiked(boolean isLiked) {
        putValue("IS_APP_ALREADY_LIKES", isLiked);
    }

    public static void setLastPlayingAudio(Audio audio) {
        // Only the id is stored, so audio must not be null.
        putValue("LAST_PLAYING_AUDIO", audio.getId());
    }

    public static Audio getLastPlayingAudio() {
        // Uses -1 as the id when nothing has been stored, and returns whatever loadById yields for
        // it.
        return DaoFacade.loadById(Audio.class, prefs.getLong("LAST_PLAYING_AUDIO", -1));
    }

    public static void setPlaybackSpeed(float value) {
        putValue("playback_speed", value);
    }

    public static float getPlaybackSpeed() {
        // Defaults to 1, normal speed.
        return prefs.getFloat("playback_speed", 1f);
    }

    public static void setLastSearchQuery(String value) {
        putValue("last_search_query", value);
    }

    public static String getLastSearchQuery() {
        return prefs.getString("last_search_query", "");
    }

    public static int getDownloadMode() {
        return prefs.getInt("default_download_mode", 0);
    }

    public static void setDownloadMode(int value) {
        putValue("default_download_mode", value);
    }

    public static void setPopularSortType(int value) {
        putValue("popular_sort_type", value);
    }

    public static int getPopularSortType() {
        // Defaults to 1, while the download mode above defaults to 0.
        return prefs.getInt("popular_sort_type", 1);
    }

    public static void setAssetsVersion(int value) {
        putValue("database_assets_version", value);
    }

    /**
     * Boxed, but never null, since getInt falls back to -1.
     */
    public static Integer getAssetsVersion() {
        return prefs.getInt("database_assets_version", -1);
    }

    public static void setUserEmail(String value) {
        putValue("user_email", value);
    }

    public static String getUserEmail() {
        return prefs.getString("user_email", "");
    }

}
