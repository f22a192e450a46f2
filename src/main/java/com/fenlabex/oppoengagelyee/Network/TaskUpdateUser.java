/*
 * Fetches the latest version number on a new thread, moves the previous latest into the existing
 * slot, stores the new one and broadcasts VersionCallBroadCast. Failures are only logged, with no
 * broadcast.
 */
package com.fenlabex.oppoengagelyee.Network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenlabex.oppoengagelyee.Helpers.BroadcastUtility;
import com.fenlabex.oppoengagelyee.Helpers.CommonMethods;

/**
 * Asks the portal for the latest version off the main thread, keeps the one known before it, and sends
 * VersionCallBroadCast.
 */
public class TaskUpdateUser {

    public void start(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int latestVersion = CommonMethods.requestPortal(context, "api/version").getInt("version");
                    SharedPreferences preferences = context.getSharedPreferences("SharedPrefsKey", Context.MODE_PRIVATE);
                    // Both keys change in one commit. E.g. stored latest 5 and answer 6 give
                    // existing 5 and latest 6; on the first run existing becomes -1.
                    preferences.edit()
                            .putInt("SharedPrefKeyExistingVersionNumber", preferences.getInt("SharedPrefKeyLatestVersionNumber", -1))
                            .putInt("SharedPrefKeyLatestVersionNumber", latestVersion)
                            .commit();
                    // Sent after the commit, so receivers read the new numbers.
                    new BroadcastUtility(context).sendBroadcast("VersionCallBroadCast");
                } catch (Exception e) {
                    Log.e("TaskUpdateUser", "Version check failed", e);
                }
            }
        }).start();
    }
}
