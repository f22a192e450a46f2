/*
 * Checks how the app starts. MainActivity sends a user with no stored email to LoginActivity,
 * loads the portal for a stored one, shows a retry panel when offline, and clears the web view
 * when the stored version numbers differ. Login is driven through the email field and button, and
 * its failures are read from the message label, including errors delivered as local broadcasts.
 * The tests write and read the shared preferences in prefs by key name, so each key, broadcast
 * action and extra name here has to match what the app uses.
 */
package com.fenlabex.oppoengagelyee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlabex.oppoengagelyee.Activity.LoginActivity;
import com.fenlabex.oppoengagelyee.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start, login and the update check. */
public class StartTest extends PortalTest {

    @Test
    public void noStoredUserOpensLogin() {
        // Only create runs here. With no stored email the activity must start login and finish at
        // once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserLoadsPortal() {
        assertEquals("https://mobile-portal.example", webView(signedIn()).getLastLoadedUrl());
    }

    @Test
    public void noNetworkShowsRetryThatChecksAgain() {
        // Storing the email by hand gives the signed-in path while leaving time to cut the network
        // before the activity is built.
        prefs.edit().putString("SharedPrefKeyEmployeeEmail", EMAIL).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        setNetwork(connectivity, NetworkInfo.State.DISCONNECTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs pause, save, stop, restart and resume so the offline state is checked after the
        // activity comes back, not only on first start.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnection).getVisibility());
        assertEquals("No active network connection!!", ShadowToast.getTextOfLatestToast());
        // Nothing may be loaded while offline.
        assertNull(webView(activity).getLastLoadedUrl());

        // Back on wifi, on a device with no mobile radio.
        setNetwork(connectivity, NetworkInfo.State.CONNECTED);
        // With the mobile entry removed, the connection check has to accept wifi alone instead of
        // failing on the missing mobile network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The retry button checks again. Now online, it must hide the panel and load the portal.
        activity.findViewById(R.id.noConnectionButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.noConnection).getVisibility());
        assertEquals("https://mobile-portal.example", webView(activity).getLastLoadedUrl());
    }

    @Test
    public void registeredEmailLogsInAndOpensPortal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "Jane.Doe@portal.example");
        // Login ends after the portal answers, so the test waits for the activity to finish.
        await(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Checks the transition the login activity asks for on its way out.
        assertEquals(R.anim.slide_up, shadowOf(login).getPendingTransitionEnterAnimationResourceId());
        // The email must be stored exactly as typed, with its capitals kept.
        assertEquals("Jane.Doe@portal.example", prefs.getString("SharedPrefKeyEmployeeEmail", null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("https://mobile-portal.example", webView(activity).getLastLoadedUrl());
    }

    @Test
    public void loginFailuresShowTheirMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView message = login.findViewById(R.id.label_invalid_email);
        // An empty email is refused before any request, so the label can be checked straight away.
        logIn(login, "");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Please enter your email.", message.getText().toString());

        logIn(login, "nobody@portal.example");
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("nobody@portal.example is not registered with the portal.", message.getText().toString());

        // Nothing normally listens on loopback port 1, so the login request is refused. The label
        // must then show the connection error, the activity must stay open, and no email may be
        // stored.
        prefs.edit().putString("SharedPrefKeyApplicationUrl", "http://127.0.0.1:1/").commit();
        logIn(login, EMAIL);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(message.getText().toString().contains("refused"));
        assertFalse(login.isFinishing());
        assertNull(prefs.getString("SharedPrefKeyEmployeeEmail", null));

        // Each pair is a portal error and the text the label must show. An empty message maps to
        // the not-registered text, and a host resolution error maps to the connection text.
        for (String[] portalAndShown : new String[][]{{"", "This account is not registered with us right now."},
                {"Unable to resolve host: No address associated with hostname", "Please check your internet connection."}}) {
            Bundle error = new Bundle();
            error.putString("BundleKeyErrorResponseMessage", portalAndShown[0]);
            // Sends the error straight to the login activity as the response broadcast, so no
            // request is made.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("BroadCastActionLoginResponse").putExtra("BroadCastBundleKey", error));
            idle();
            assertEquals(portalAndShown[1], message.getText().toString());
        }
    }

    @Test
    public void changedVersionClearsWebViewCacheAndHistory() throws Exception {
        // Stores latest version 11. After sign-in the stored numbers must read 11 as existing and
        // 12 as latest, and that change must clear the web view's cache and history.
        prefs.edit().putInt("SharedPrefKeyLatestVersionNumber", 11).commit();
        MainActivity activity = signedIn();
        await(() -> webView(activity).wasClearCacheCalled());
        assertTrue(webView(activity).wasClearHistoryCalled());
        assertEquals(11, prefs.getInt("SharedPrefKeyExistingVersionNumber", -1));
        assertEquals(12, prefs.getInt("SharedPrefKeyLatestVersionNumber", -1));

        // The one-element array lets the receiver flag that the version check has broadcast its
        // result.
        boolean[] versionCall = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                versionCall[0] = true;
            }
        }, new IntentFilter("VersionCallBroadCast"));
        // On the second sign-in the numbers already match. So once the version broadcast has
        // arrived, the cache must not have been cleared.
        MainActivity unchanged = signedIn();
        await(() -> versionCall[0]);
        assertFalse(webView(unchanged).wasClearCacheCalled());
    }

    private void logIn(LoginActivity login, String email) {
        ((EditText) login.findViewById(R.id.edit_text_email)).setText(email);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void setNetwork(ConnectivityManager connectivity, NetworkInfo.State state) {
        // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, so both networks get
        // the same state.
        for (int type = 0; type < 2; type++) {
            // Each entry is marked available, with the given connection state.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        }
    }
}
