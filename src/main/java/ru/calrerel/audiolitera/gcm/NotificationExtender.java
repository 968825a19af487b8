/*
 * Displays each incoming OneSignal notification with the app's launcher icon as its large icon,
 * scaled to 256 by 256 pixels. The extender changes the builder just before the notification is
 * shown. Returning true tells OneSignal that the notification has been handled here, so it does
 * not show its default one.
 */
package ru.calrerel.audiolitera.gcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import ru.calrerel.audiolitera.R;

public class NotificationExtender extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                try {
                    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    // The false argument turns off bilinear filtering while scaling.
                    largeIcon = Bitmap.createScaledBitmap(largeIcon, 256, 256, false);
                    return builder.setLargeIcon(largeIcon);
                } catch (Exception e) {
                    // If decoding or scaling fails, the notification is still shown, without a
                    // large icon.
                    return builder;
                }
            }
        };

        // displayNotification posts the notification using the override settings; its Android id
        // is logged.
        Log.d("OneSignalExample", "Notification displayed with id: " + displayNotification(overrideSettings).androidNotificationId);
        return true;
    }

}
