/*
 * Customises each incoming OneSignal push before it is shown. An extender changes the notification
 * builder to set the small and large icons, the accent color, the badge type, auto-cancel and high
 * priority. The notification is then displayed with these overrides from inside the processing
 * callback, and its Android notification id is logged.
 */
package com.fenlabex.oppoengagelyee.Receivers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenlabex.oppoengagelyee.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();
        // The extender receives the builder the SDK has prepared and returns it with only the
        // listed properties changed.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // The large icon is decoded from a drawable resource again each time a
                // notification is extended.
                Bitmap largeIcon = BitmapFactory.decodeResource(OneSignalNotificationExtenderService.this.getApplicationContext().getResources(), R.drawable.ic_onesignal_large_icon_default);
                // Auto-cancel removes the notification from the shade once the user taps it.
                return builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setLargeIcon(largeIcon)
                        .setColor(getResources().getColor(R.color.common_google_signin_btn_tint))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        };

        // Shows the notification here with the overrides; once this is called the SDK shows no
        // default notification of its own, whatever the return below.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Log.d("devtag", "Notification displayed with id: " + displayedResult.androidNotificationId);

        // Return true to stop the notification from displaying.
        return false;
    }
}
