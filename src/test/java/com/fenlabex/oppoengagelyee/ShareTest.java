/*
 * Drives the signed-in main activity's web view under Robolectric to check two things: downloads
 * started by the page are saved to the public Downloads folder, and Instagram, WhatsApp and
 * Facebook share links end in the right intent, toast or Facebook dialog. Before each test, open()
 * gives every test the same start: the local portal is running, no earlier download is on disk,
 * storage permission is granted and the started-activity queue is empty. Share links go through
 * the open(String) helper, which calls the page client's shouldOverrideUrlLoading as the web view
 * would. The tests then take the next started activity or read the latest toast.
 */
package com.fenlabex.oppoengagelyee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.fenlabex.oppoengagelyee.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import portal.PortalStub;

/** Downloads and sharing, from the page's links through to the share intent. */
public class ShareTest extends PortalTest {
    /**
     * The signed-in activity under test, built again before every test.
     */
    private MainActivity activity;
    /**
     * Base URL of the local portal. Content and file links are built from it, and expected short
     * links start with it.
     */
    private String base;

    @Before
    public void open() throws Exception {
        base = PortalStub.start();
        // Removing a file left by an earlier test stops a download assertion from passing on a
        // stale file.
        downloaded("spring-campaign.png").delete();
        // Granted before sign-in, so storage access is the default here. The refusal test takes it
        // back.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = signedIn();
        // Drops the activities started while signing in, so each later getNextStartedActivity sees
        // only what the test itself set off.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void pageDownloadIsSaved() throws Exception {
        // Calls the download listener as the web view would for a link to the portal's image:
        // empty user agent and content disposition, PNG type and a length of 0.
        webView(activity).getDownloadListener().onDownloadStart(base + "files/spring-campaign.png", "", "", "image/png", 0);
        runDownloadService();
        assertTrue(downloaded("spring-campaign.png").length() > 0);
        assertEquals("File Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStoragePermissionStopsDownloadAndShare() throws Exception {
        // With the permission denied, neither the page download nor the WhatsApp share may start.
        // The share link still counts as handled, since open returns true.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        webView(activity).getDownloadListener().onDownloadStart(base + "files/spring-campaign.png", "", "", "image/png", 0);
        assertTrue(open("https://whatsapp.share-host.example/?link=https://portal.example/news/awards&employeeId=E200"));
        // The storage permission request made for these actions must use request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        idle();
        assertNull(startedDownload());
    }

    @Test
    public void instagramShareSendsImageWithShortLink() throws Exception {
        // Registers a fake Instagram package so the share can go ahead. Without it the share stops
        // at a toast, as the next test shows.
        install("com.instagram.android");
        assertTrue(open(base + "api/instagram/content?contentId=C1&employeeId=E100&other_share=0"));
        runDownloadService();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.instagram.android", share.getPackage());
        // The expected short link is the content id and the employee id joined by a hyphen after
        // s/, so C1 and E100 give s/C1-E100.
        assertEquals(base + "s/C1-E100", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", share.getType());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The post text goes to the clipboard, while the intent itself carries the short link and
        // the image.
        assertEquals("Spring is here at Fenlabex", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void instagramOrWhatsappMissingIsToldAndNothingFetched() {
        assertTrue(open(base + "api/instagram/content?contentId=C1&employeeId=E100&other_share=0"));
        assertEquals("Install Instagram mobile app to make a share.", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next check prove that the link without other_share shows
        // the message again, instead of reading the old toast.
        ShadowToast.reset();
        assertTrue(open(base + "api/instagram/content?contentId=C1&employeeId=E100"));
        assertEquals("Install Instagram mobile app to make a share.", ShadowToast.getTextOfLatestToast());
        assertTrue(open("https://whatsapp.share-host.example/?link=https://portal.example/news/awards&employeeId=E200"));
        assertEquals("Install Whatsapp mobile app to make a share.", ShadowToast.getTextOfLatestToast());
        // After all three missing-app cases, no activity may have been started.
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void whatsappShareSendsText() throws Exception {
        install("com.whatsapp");
        assertTrue(open("https://whatsapp.share-host.example/?link=https://portal.example/news/awards&employeeId=E200"));
        // The shared text comes from the portal, so the helper waits for the started activity
        // instead of reading the queue at once.
        Intent share = nextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Our team won the design award", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookLinkSharesOpenTheShareDialog() throws Exception {
        // This link gives a page link instead of a content id. The expected short link names C1,
        // so that page link must resolve to content C1.
        assertTrue(open("https://fb.share-host.example/?link=https://portal.example/news/spring&employeeId=E100"));
        Bundle feed = feedDialogParams();
        assertEquals(base + "s/C1-E100", feed.getString("link"));
        assertEquals("Spring is here at Fenlabex", feed.getString("quote"));
        // A post with a campaign id adds it as a third part of the short link: C2, E100 and K7
        // give s/C2-E100-K7.
        assertTrue(open("https://campaign_fb.share-host.example/?type=post&contentId=C2&campaignId=K7&employeeId=E100"));
        assertEquals(base + "s/C2-E100-K7", feedDialogParams().getString("link"));
        // A url share posts the given address as it is. The %23 in the link decodes to the
        // hashtag's leading #.
        assertTrue(open("https://campaign_fb.share-host.example/?type=url&contentId=https://portal.example/go&hashtag=%23Spring"));
        feed = feedDialogParams();
        assertEquals("https://portal.example/go", feed.getString("link"));
        assertEquals("#Spring", feed.getString("hashtag"));
        assertTrue(open("https://campaign_fb.share-host.example/?type=text"));
        assertEquals("Sharing text is not available on Facebook.", ShadowToast.getTextOfLatestToast());
        // A campaign link without a type must start nothing, even after pending work has run.
        assertTrue(open("https://campaign_fb.share-host.example/?contentId=C2&employeeId=E100"));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void facebookCampaignImageIsDownloadedAndItsErrorShown() throws Exception {
        // An images share names the image's file URL in the link. That file must be downloaded
        // before the dialog opens.
        assertTrue(open("https://campaign_fb.share-host.example/?type=images&image=" + base + "files/spring-campaign.png&hashtag=%23Spring"));
        Intent download = runDownloadService();
        // The download request is tagged with facebook as its share platform.
        assertEquals("facebook", download.getStringExtra("sharePlatform"));
        assertTrue(downloaded("spring-campaign.png").exists());
        Intent dialog = nextStartedActivity();
        // Runs the Facebook SDK's activity on the dialog intent, then passes the result code and
        // intent it set back to the main activity. The main activity is then expected to show the
        // fb_experience_message string.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, dialog).setup().get();
        shadowOf(activity).receiveResult(dialog, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        idle();
        assertEquals(activity.getString(R.string.fb_experience_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownContentIsToldAndNotShared() throws Exception {
        install("com.whatsapp");
        // A page link that matches no content gets the portal's 404 message, shown after a fixed
        // prefix.
        assertTrue(open("https://whatsapp.share-host.example/?link=https://portal.example/none&employeeId=E200"));
        // The toast only follows the network answer, so the test waits for it.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Content could not be fetched"));
        assertEquals("Content could not be fetched: No content https://portal.example/none for employee E200", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Returns whether the client took over the URL. True means the app handled it itself instead
     * of letting the web view load it.
     */
    private boolean open(String url) {
        WebView webView = activity.findViewById(R.id.mainWebView);
        return webView(activity).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private Intent nextStartedActivity() throws InterruptedException {
        // The one-element array lets the lambda keep the intent it polled, since a lambda can't
        // assign a local variable.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** What Facebook's share dialog is asked to post, as FacebookActivity gets it. */
    private Bundle feedDialogParams() throws InterruptedException {
        Intent dialog = nextStartedActivity();
        // The dialog must be addressed to FacebookActivity. The SDK's arguments sit in the
        // METHOD_ARGS bundle, under params.
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        return dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
    }

    private void install(String packageName) {
        // A PackageInfo carrying only the package name is enough for the shadow package manager to
        // list the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static File downloaded(String fileName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
    }
}
