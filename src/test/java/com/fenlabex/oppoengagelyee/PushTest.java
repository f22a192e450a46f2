/*
 * Drives OneSignal pushes end to end. Each push is fed to the SDK's GCM receiver and the app's
 * extender, the posted notification is taken back, and opening it replays its content intent.
 * Assertions read the last JavaScript run in the main WebView, whose target must be the portal or
 * referrer base plus a hash route. The referrer test also checks storage and the toast.
 */
package com.fenlabex.oppoengagelyee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlabex.oppoengagelyee.Activity.MainActivity;
import com.fenlabex.oppoengagelyee.Application.Fenlabex;
import com.fenlabex.oppoengagelyee.Receivers.OneSignalNotificationExtenderService;
import com.onesignal.ExtenderWork;
import com.onesignal.GcmBroadcastReceiver;
import com.onesignal.NotificationOpenedReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

import portal.PortalStub;

/** Push shown, push opened, install referrer. */
public class PushTest extends PortalTest {

    @Test
    public void pushIsShownInAppStyleAndOpensItsCampaign() throws Exception {
        Notification notification = push("{\"objectId\":\"77\",\"location\":\"campaign\"}");
        // Checks how the extender styles the push: small icon, large icon, color and auto-cancel.
        assertEquals(R.drawable.ic_stat_onesignal_default, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(app.getColor(R.color.common_google_signin_btn_tint), notification.color);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        MainActivity activity = signedIn();
        open(notification);
        // Campaign pushes route to #/mycampaign/campaigndetails/ followed by the object id.
        assertEquals(PortalStub.start() + "#/mycampaign/campaigndetails/77", pageTarget(activity));
    }

    @Test
    public void openedPushGoesToItsLocationOnlyWithBothValues() throws Exception {
        Notification newsletter = push("{\"objectId\":\"3\",\"location\":\"newsletter\"}");
        // Both pushes are posted before sign-in and opened afterward.
        Notification noLocation = push("{\"objectId\":\"4\"}");
        MainActivity activity = signedIn();
        open(noLocation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A push without a location evaluates no script, even after a second of looper time.
        assertNull(webView(activity).getLastEvaluatedJavascript());

        open(newsletter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Other locations use a query route: location newsletter with id 3 gives
        // #/?type=newsletter&location=3.
        assertEquals(PortalStub.start() + "#/?type=newsletter&location=3", pageTarget(activity));
    }

    @Test
    public void installReferrerIsStoredAndReachesMainActivity() throws Exception {
        MainActivity activity = signedIn();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        idle();
        // A referrer broadcast without the referrer extra stores nothing.
        assertNull(Fenlabex.getReferrerData(app));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=Jane's store"));
        idle();
        assertEquals("utm_source=Jane's store", Fenlabex.getReferrerData(app));
        assertEquals("referrer_data: utm_source=Jane's store", ShadowToast.getTextOfLatestToast());
        // The referrer broadcast shows a toast but leaves MainActivity running.
        assertFalse(activity.isFinishing());
        // The referrer is the base of the page that an opened push moves to, and stays inside its string.
        open(push("{\"objectId\":\"77\",\"location\":\"campaign\"}"));
        assertEquals("utm_source=Jane's store#/mycampaign/campaigndetails/77", pageTarget(activity));
    }

    /** The address that the script evaluated in the page moves it to, read as the one string literal it holds. */
    private static String pageTarget(MainActivity activity) throws JSONException {
        String script = webView(activity).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.location.href = "));
        // Wrapping the rest in brackets and parsing it as a JSON array proves it is exactly one
        // string literal. E.g. "\"a#/b\"" gives ["a#/b"], while a quote that ends the string early
        // leaves extra tokens or fails to parse.
        JSONArray literal = new JSONArray("[" + script.substring("window.location.href = ".length()) + "]");
        assertEquals(script, 1, literal.length());
        return literal.getString(0);
    }

    /** A push as GCM delivers it to the SDK; returns the notification that the app's extender posts. */
    private Notification push(String additionalData) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "News for you").putExtra("title", "Fenlabex")
                .putExtra("custom", "{\"i\":\"" + UUID.randomUUID() + "\",\"a\":" + additionalData + "}");
        new GcmBroadcastReceiver().onReceive(app, gcm);
        ExtenderWork.hand(Robolectric.buildService(OneSignalNotificationExtenderService.class).create().get(), gcm.getExtras());
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 works because each call cancels everything afterward, leaving the manager empty
        // for the next push.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        manager.cancelAll();
        return notification;
    }

    private void open(Notification notification) {
        // The saved intent inside the content PendingIntent is what a tap would deliver.
        new NotificationOpenedReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        idle();
    }
}
