package com.fenlabex.oppoengagelyee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.fenlabex.oppoengagelyee.Activity.LoginActivity;
import com.fenlabex.oppoengagelyee.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends PortalTest {

    @Test
    public void noStoredUserOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserLoadsPortal() throws Exception {
        MainActivity activity = signedIn();
        assertEquals("https://mobile-portal.example", shadowOf((WebView) activity.findViewById(R.id.mainWebView)).getLastLoadedUrl());
    }
}
