// Stand-in for OneSignal (the push library, not served here): a received push notification,
// built from the intent the push arrived as.
package com.onesignal;

import android.content.Intent;

public class OSNotificationReceivedResult {
    final Intent intent;

    OSNotificationReceivedResult(Intent intent) {
        this.intent = intent;
    }
}
