// Stand-in for OneSignal (the push library, not served here): the id a shown notification got.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
