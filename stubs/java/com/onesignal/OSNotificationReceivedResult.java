// Stand-in for OneSignal (the push library, not served here): a received push notification.
package com.onesignal;

public class OSNotificationReceivedResult {
}
