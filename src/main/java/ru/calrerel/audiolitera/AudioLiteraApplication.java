package ru.calrerel.audiolitera;

import android.app.Application;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

/**
 * Starts the preferences and both databases.
 */
public class AudioLiteraApplication extends Application {

    /**
     * In test mode the catalogue update also stores every genre's sorts.
     */
    public static Boolean isTestMode = false;

    /**
     * Null until onCreate has run.
     */
    private static AudioLiteraApplication instance;

    public static AudioLiteraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the managers start, so code they run can already call getInstance().
        instance = this;
        AppPreferences.init(this);
        DatabaseManager.getInstance().init(this);
    }
}
