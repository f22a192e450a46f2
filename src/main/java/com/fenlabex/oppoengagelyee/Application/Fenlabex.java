/*
 * Sets up the Facebook SDK and OneSignal when the process starts, and stores and reads the install
 * referrer in the app's shared preferences file.
 */
package com.fenlabex.oppoengagelyee.Application;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.fenlabex.oppoengagelyee.Receivers.OneSignalNotificationOpenedHandler;
import com.onesignal.OneSignal;

/**
 * Starts the Facebook SDK and OneSignal with the app's handler for opened notifications, and keeps the install referrer.
 */
public class Fenlabex extends Application {

    private static final String KEY_REFERRER = "SharedPrefKeyReferrerData";

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Notification taps go to the app's own handler, which gets this Application as its
        // context.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(this))
                .init();
    }

    public static void setReferrerData(Context context, String referrer) {
        // apply changes the in-memory value at once, so a following getReferrerData already sees
        // it.
        context.getSharedPreferences("SharedPrefsKey", Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).apply();
    }

    public static String getReferrerData(Context context) {
        // Returns null until a referrer has been stored.
        return context.getSharedPreferences("SharedPrefsKey", Context.MODE_PRIVATE).getString(KEY_REFERRER, null);
    }
}
