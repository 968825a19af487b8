// Stand-in for OneSignal's NotificationExtenderService (the push library is not served here).
// There is no push service here, so nothing starts it and no notification arrives; its members
// let a subclass compile and run: displayNotification only hands out a new notification id.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static int lastNotificationId;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = ++lastNotificationId;
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
