/*
 * Handles the Play Store install-referrer broadcast. When the intent has the expected action and
 * carries extras, it stores the "referrer" extra through Fenlabex.setReferrerData with the
 * application context, then sends an app-level broadcast so other components learn that the
 * referrer arrived.
 */
package com.fenlabex.oppoengagelyee.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlabex.oppoengagelyee.Application.Fenlabex;
import com.fenlabex.oppoengagelyee.Helpers.BroadcastUtility;

public class InstallRefReceiver extends BroadcastReceiver {

    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private BroadcastUtility broadcastUtilityObject;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null ){
            if (ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // Without extras there is no referrer, so nothing is stored and no broadcast is
                // sent.
                if (extras == null) {
                    return;
                }
                broadcastUtilityObject = new BroadcastUtility(context);
                Fenlabex.setReferrerData(context.getApplicationContext(),(String) extras.get("referrer"));
                broadcastUtilityObject.sendBroadcast("ACTION_RECEIVE_INSTALL_REFERRER");
            }
        }
    }
}
