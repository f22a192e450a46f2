/*
 * Runs the app under Robolectric from its launcher intent and prints each screen it reaches. When
 * MainActivity finishes during creation, the activity it started is launched as the login screen.
 * Given a non-empty email property, it types the email and taps login. It then waits for the
 * screen to finish or the invalid-email label to appear, and prints the next MainActivity or the
 * login screen with its message.
 */
package com.fenlabex.oppoengagelyee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlabex.oppoengagelyee.Activity.LoginActivity;
import com.fenlabex.oppoengagelyee.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command, not a test: starts the app as Android does, against the portal stand-in, and prints
 * each screen; with -Demail=... it logs in with that email on the login screen.
 */
public class AppStart extends PortalTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String email = System.getProperty("email", "");
        // A MainActivity that finishes while being created is taken to have sent the user to
        // LoginActivity.
        if (screen.isFinishing()) {
            Activity login = launch(LoginActivity.class, shadowOf(app).getNextStartedActivity());
            if (!email.isEmpty()) {
                ((EditText) login.findViewById(R.id.edit_text_email)).setText(email);
                login.findViewById(R.id.btn_login).performClick();
                View message = login.findViewById(R.id.label_invalid_email);
                // The login task answers on another thread, so await keeps the main looper running
                // until one of the two outcomes holds.
                await(() -> login.isFinishing() || message.getVisibility() == View.VISIBLE);
                if (login.isFinishing()) {
                    launch(MainActivity.class, shadowOf(app).getNextStartedActivity());
                } else {
                    show(login);
                }
            }
        }
    }

    /** As Android does, an activity that finishes while it is created goes no further. */
    private static Activity launch(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // Only create runs for an activity that finished in onCreate; the later lifecycle steps
        // are skipped.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        show(controller.get());
        return controller.get();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishes)" : ""));
        if (!activity.isFinishing()) {
            show(activity.getWindow().getDecorView());
        }
    }

    private static void show(View view) {
        // Skips INVISIBLE and GONE views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("   WebView loads " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead of its text.
            System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
