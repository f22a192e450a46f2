/*
 * Reacts to a user opening a OneSignal push. If the payload's additional data holds both a
 * non-empty "objectId" and a non-empty "location", they are passed on through
 * BroadcastUtility.sendPushBroadCast. A press on an action button is logged with its id.
 */
package com.fenlabex.oppoengagelyee.Receivers;

import android.content.Context;
import android.util.Log;

import com.fenlabex.oppoengagelyee.Helpers.BroadcastUtility;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    Context applicationContext;
    private BroadcastUtility broadcastUtilityObject;

    public OneSignalNotificationOpenedHandler(Context context) {
        applicationContext = context;
        broadcastUtilityObject = new BroadcastUtility(context);
    }

    // This fires when a notification is opened by tapping on it or one of the buttons.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        if(data!= null) {
            // With a null fallback, a missing key gives null, so an absent value and an empty
            // value are both rejected below. Unless both fields pass, nothing is broadcast.
            String objectId = data.optString("objectId", null);
            String location = data.optString("location", null);
            Boolean validObjectId = objectId != null && objectId.length() > 0;
            Boolean validLocation = location != null && location.length() > 0;
            if(validObjectId && validLocation ){
                broadcastUtilityObject.sendPushBroadCast(objectId,location);
            }
        }

        // This check runs whether or not data was broadcast. ActionTaken marks a button press
        // rather than a tap on the notification body.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("devtag", "OneSignalNotificationOpenedHandler. Button pressed with id: " + result.action.actionID);
        }
    }

}
