package com.onesignal;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a notification extender its work as the SDK's JobIntentService would: Robolectric's JobScheduler keeps
 * no work item. In the SDK's package, as the work method is protected. The push comes while the app is in the
 * background: Robolectric ends no activity of an earlier test, so the SDK's note of the one in focus is cleared.
 */
public class ExtenderWork {

    public static void hand(NotificationExtenderService extender, Bundle gcmBundle) {
        ActivityLifecycleHandler.curActivity = null;
        extender.onHandleWork(new Intent()
                .putExtra("json_payload", NotificationBundleProcessor.bundleAsJSONObject(gcmBundle).toString())
                .putExtra("timestamp", System.currentTimeMillis() / 1000));
    }
}
