// Stand-in for OneSignal's NotificationExtenderService (the push library is not served here).
// It does the library's part for a push that arrives as an intent to the app's extender service
// (manifest action com.onesignal.NotificationExtender): the push's link is the intent's data and
// its texts the extras TITLE and MESSAGE (DEEPLINK may come too). The push goes to
// onNotificationProcessing; displayNotification builds the notification through the given
// extender and posts it, its tap opening the launcher activity with the push's link and extras.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static final String CHANNEL_ID = "push";
    private static int lastNotificationId;
    private OSNotificationReceivedResult received;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            received = new OSNotificationReceivedResult(intent);
            // The returned boolean is ignored, so nothing is shown unless displayNotification is
            // called. The library shows the push itself when this returns false.
            onNotificationProcessing(received);
            received = null;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = ++lastNotificationId;
        Intent push = received.intent;
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        open.setData(push.getData());
        if (push.getExtras() != null) {
            open.putExtras(push.getExtras());
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(push.getStringExtra("TITLE"))
                .setContentText(push.getStringExtra("MESSAGE"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, result.androidNotificationId, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        manager.notify(result.androidNotificationId, builder.build());
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
