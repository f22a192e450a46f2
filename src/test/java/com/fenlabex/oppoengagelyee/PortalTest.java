/*
 * Base of the Robolectric tests. Before each test it sets up external storage and the INTERNET
 * grant, and stores the PortalStub address as the application URL so every requestPortal call
 * reaches it. Helpers sign a user in, run the main looper while background tasks finish, and run
 * the DownloadService the app asked for on the test thread.
 */
package com.fenlabex.oppoengagelyee;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.fenlabex.oppoengagelyee.Activity.MainActivity;
import com.fenlabex.oppoengagelyee.Network.DownloadService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import portal.PortalStub;

/** The app as Android starts it, with its application URL setting pointed at the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected static final String EMAIL = "jane.doe@portal.example";
    private static final Path EXTERNAL_STORAGE = Paths.get("target", "external-storage").toAbsolutePath();
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void pointAtPortal() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app's classes use.
        prefs = app.getSharedPreferences("SharedPrefsKey", 0);
        // As on a device: one external storage holding the public folders, and INTERNET granted at install.
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // PushTest compares page targets against PortalStub.start() again, so it expects the same
        // address from each call.
        prefs.edit().putString("SharedPrefKeyApplicationUrl", PortalStub.start()).commit();
    }

    protected MainActivity signedIn() {
        // Stored before the activity is built, so MainActivity finds an email when it starts.
        prefs.edit().putString("SharedPrefKeyEmployeeEmail", EMAIL).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Lets the main looper run until the condition holds, while the app's tasks work on their threads. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit, checked every 20 ms. Each pass idles the main looper, so broadcasts
        // and runOnUiThread work posted by task threads are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected static ShadowWebView webView(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.mainWebView));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the DownloadService that the app started, as Android would, and returns its intent. */
    protected Intent runDownloadService() throws InterruptedException {
        await(() -> startedDownload() != null);
        Intent started = startedDownload();
        // Cleared so a later call waits for a new start instead of finding this intent again.
        shadowOf(app).clearStartedServices();
        // handleIntent runs onHandleIntent synchronously on this thread, so the file is written
        // when it returns.
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        idle();
        return started;
    }

    protected Intent startedDownload() {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Intents without a component are skipped, and the first DownloadService intent found
            // is returned.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                return intent;
            }
        }
        return null;
    }
}
