/*
 * Checks how the main web view's clients and the activity handle what the page asks for: which
 * links leave the app, popup windows stacked over the page, file and camera uploads, the back key,
 * and portal links opened from outside. Each test signs in or builds MainActivity itself, then
 * calls the web view and chrome client methods that WebView would call. It reads the outcome from
 * started intents, toasts, the web view frame or the shadow web view. The helpers openPopup and
 * chooseFile play the page's part in opening a window and a file chooser.
 */
package com.fenlabex.oppoengagelyee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlabex.oppoengagelyee.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** Links, popups, uploads, back and deep links. */
public class WebViewTest extends PortalTest {

    @Test
    public void linksAreRouted() {
        MainActivity activity = signedIn();
        WebView webView = activity.findViewById(R.id.mainWebView);
        WebViewClient client = webView(activity).getWebViewClient();

        // A mailto link must become a send intent, with the address and subject taken from the
        // link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:hr@portal.example?subject=Hello&body=Hi"));
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("hr@portal.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // From the starting page, all three links must stay in the web view. False means the
        // client leaves the loading to it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.linkedin.com/company/x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://mobile-portal.example/#/news"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the page is on a hub article route, the same outside link must instead go to
        // another app as a view intent.
        webView.loadUrl("https://mobile-portal.example/#/hub/article/5");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // Starting a page load must show the loading toast.
        client.onPageStarted(webView, "https://elsewhere.example/page", null);
        assertEquals("Loading, please wait…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupOpensAndCloses() throws Exception {
        MainActivity activity = signedIn();
        ViewGroup frame = activity.findViewById(R.id.webview_frame);
        View closeButton = activity.findViewById(R.id.closeButton);

        // The popup must be added as the frame's second child and show the close button. Pressing
        // the button must remove the popup and hide the button.
        WebView popup = openPopup(activity);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        assertSame(popup, frame.getChildAt(1));
        closeButton.performClick();
        assertEquals(View.GONE, closeButton.getVisibility());
        assertEquals(1, frame.getChildCount());

        popup = openPopup(activity);
        // A popup that finishes on an outside page must stay open, while one that finishes back on
        // the portal's hash route must close itself.
        shadowOf(popup).getWebViewClient().onPageFinished(popup, "https://elsewhere.example/login");
        assertEquals(2, frame.getChildCount());
        // start() returns the base of the portal that is already running, so this URL is the
        // application URL with a hash route.
        shadowOf(popup).getWebViewClient().onPageFinished(popup, portal.PortalStub.start() + "#/home");
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void chosenFilesReachThePage() throws Exception {
        MainActivity activity = signedIn();
        List<Uri[]> received = new ArrayList<>();
        File small = File.createTempFile("small", ".jpg");
        File large = File.createTempFile("large", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            // 4 × 1048576 bytes is 4 MB, twice the 2 MB limit named in the toast, so this file
            // must be refused.
            file.setLength(4 * 1048576);
        }

        Intent chooser = chooseFile(activity, received);
        // A picked file comes back as the result data and must reach the page's callback
        // unchanged.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        assertEquals(Uri.fromFile(small), received.get(0)[0]);

        chooser = chooseFile(activity, received);
        // The chooser's first extra intent is the camera one. Its output URI must come from the
        // app's file provider.
        Uri cameraFile = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0].getParcelableExtra("output");
        assertEquals("com.fenlabex.oppoengagelyee.fileprovider", cameraFile.getAuthority());
        // A camera result carries no data, so the page must get the provider file, matched by its
        // last path segment.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(received.get(1)[0].getPath().endsWith(cameraFile.getLastPathSegment()));

        chooser = chooseFile(activity, received);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        // An oversized file must answer the page's callback with null and show the size toast.
        assertNull(received.get(2));
        assertEquals("Image upload must be 2MB or lesser in size", ShadowToast.getTextOfLatestToast());

        chooser = chooseFile(activity, received);
        // Cancelling the chooser must also answer the page, with null, so every chooser gets
        // exactly one reply.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received.get(3));
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        MainActivity activity = signedIn();
        WebView webView = activity.findViewById(R.id.mainWebView);
        // With history to go back to, the first back goes back in the page and warns. A second
        // back then finishes the activity.
        webView(activity).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertEquals("Press back again to leave.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // With no history, a single back finishes at once without going back in the page.
        activity = signedIn();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, webView(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageIsKeptAcrossPauseAndResume() {
        prefs.edit().putString("SharedPrefKeyEmployeeEmail", EMAIL).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((WebView) controller.get().findViewById(R.id.mainWebView)).loadUrl("https://mobile-portal.example/#/news");
        // Pausing and resuming must not load the start page over the page that was open.
        controller.pause().resume();
        assertEquals("https://mobile-portal.example/#/news", webView(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void portalLinkOpensItsPageInTheMobilePortalOnce() {
        // Stores the application URL so the link's route can be moved onto it.
        prefs.edit().putString("SharedPrefKeyEmployeeEmail", EMAIL).putString("SharedPrefKeyApplicationUrl", "https://mobile-portal.example/").commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/#/news/7"));
        // The manifest must route portal links to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        // The link's hash route must be moved onto the application URL, so news/7 opens in the
        // mobile portal.
        assertEquals("https://mobile-portal.example/#/news/7", webView(controller.get()).getLastLoadedUrl());
        ((WebView) controller.get().findViewById(R.id.mainWebView)).loadUrl("https://mobile-portal.example/#/news/8");
        // The link is used only once: after the page moves to news/8, resuming must not load
        // news/7 again.
        controller.pause().resume();
        assertEquals("https://mobile-portal.example/#/news/8", webView(controller.get()).getLastLoadedUrl());
    }

    private WebView openPopup(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.mainWebView);
        // The WebViewTransport is how the new web view is handed back. onCreateWindow returning
        // true means the app created the window.
        Message message = Message.obtain(new Handler(), 0, webView.new WebViewTransport());
        assertTrue(webView(activity).getWebChromeClient().onCreateWindow(webView, false, true, message));
        return ((WebView.WebViewTransport) message.obj).getWebView();
    }

    private Intent chooseFile(MainActivity activity, List<Uri[]> received) {
        WebView webView = activity.findViewById(R.id.mainWebView);
        // received::add stores every answer in order, so the answer to the nth chooser sits at
        // index n, counting from 0.
        webView(activity).getWebChromeClient().onShowFileChooser(webView, (ValueCallback<Uri[]>) received::add, null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The file chooser must be started for a result with request code 1.
        assertEquals(1, started.requestCode);
        return started.intent;
    }
}
