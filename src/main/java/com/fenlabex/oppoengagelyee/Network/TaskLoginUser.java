/*
 * Sends the email to api/login on a new thread. On success it stores the email and, when given, a
 * new portal address, then broadcasts success. Any failure is broadcast with its message.
 */
package com.fenlabex.oppoengagelyee.Network;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlabex.oppoengagelyee.Helpers.BroadcastUtility;
import com.fenlabex.oppoengagelyee.Helpers.CommonMethods;

import org.json.JSONObject;

/**
 * Logs the employee in by email with the portal, off the main thread, and stores the user on success.
 * The answer goes out as BroadCastActionLoginResponse.
 */
public class TaskLoginUser {

    public void start(final Context context, final String email) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BroadcastUtility broadcastUtility = new BroadcastUtility(context);
                try {
                    JSONObject employee = CommonMethods.requestPortal(context, "api/login", "email", email);
                    SharedPreferences.Editor editor = context.getSharedPreferences("SharedPrefsKey", Context.MODE_PRIVATE).edit();
                    editor.putString("SharedPrefKeyEmployeeEmail", email);
                    if (employee.has("applicationUrl")) {
                        // Later requestPortal calls go to this address.
                        editor.putString("SharedPrefKeyApplicationUrl", employee.getString("applicationUrl"));
                    }
                    // commit writes before returning, so the values are stored by the time the
                    // success broadcast arrives.
                    editor.commit();
                    broadcastUtility.sendLoginResponseBroadCast(null);
                } catch (Exception e) {
                    // A null message becomes "", because only a null argument means success.
                    broadcastUtility.sendLoginResponseBroadCast(e.getMessage() == null ? "" : e.getMessage());
                }
            }
        }).start();
    }
}
