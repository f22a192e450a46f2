/*
 * Decides where each link tapped in the WebView goes and forwards page-finished events to an
 * IWebviewClientListener. shouldOverrideUrlLoading runs its checks in a fixed order: mailto links
 * become a send-email intent, a set of social hosts loads inside the view, share links are handed
 * to interceptSocialShare, and the target host loads inside the view. Any other URL is left to the
 * listener. interceptSocialShare reads query parameters to start a TaskFetchContent, the
 * DownloadService, or a Facebook link broadcast. A toast is shown whenever a page with a
 * non-target host starts loading.
 */
package com.fenlabex.oppoengagelyee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenlabex.oppoengagelyee.Helpers.BroadcastUtility;
import com.fenlabex.oppoengagelyee.Helpers.CommonMethods;
import com.fenlabex.oppoengagelyee.Interface.IWebviewClientListener;
import com.fenlabex.oppoengagelyee.Network.DownloadService;
import com.fenlabex.oppoengagelyee.Network.TaskFetchContent;

public class CustomWebViewClient extends WebViewClient {
    private IWebviewClientListener listener;
    private Activity activity;
    private BroadcastUtility broadcastUtilityObject;
    /**
     * Compared with equals against the parsed host in two places, so it has to be a bare host
     * name, not a URL prefix.
     */
    private String targetURLPrefix;

    public CustomWebViewClient(Activity activity, IWebviewClientListener listener, String targetURLPrefix) {
        this.activity = activity;
        this.listener = listener;
        // Built from the application context, so the utility does not hold on to the activity.
        broadcastUtilityObject = new BroadcastUtility(activity.getApplicationContext());
        this.targetURLPrefix = targetURLPrefix;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String urlStr) {
        String urlHost = Uri.parse(urlStr).getHost();
        Uri urlObject = Uri.parse(urlStr);

        // Matched by prefix on the raw string, so this runs before any host check; the returned
        // true stops the WebView from loading the link itself.
        if (urlStr.startsWith("mailto")) {
            MailTo mt = MailTo.parse(urlStr);
            Intent message = newEmailIntent(activity, mt.getTo(), mt.getSubject(),
                    mt.getBody(), mt.getCc());
            activity.startActivity(message);
            return true;
        }

        // These hosts return false before interceptSocialShare runs, so a share-style URL on one
        // of them loads in the view instead of being intercepted.
        if (urlHost != null && (urlHost.equals("m.facebook.com")|| urlHost.equals("www.facebook.com")
                || urlHost.equals("h.facebook.com") || urlHost.contains("twitter.com")
                || urlHost.equals("www.linkedin.com") || urlHost.equals("res.cloudinary.com"))) {
            // allow all these URLs to load inside web view
            return false;
        }
        // Any URL containing one of the share markers is consumed here, even when a permission
        // check or app check inside stops the share.
        if(interceptSocialShare(urlObject))
            return true;

        if (urlHost != null && urlHost.equals(targetURLPrefix)) {
            return false;
        }
        // Only URLs that are neither mailto, allowed social hosts, share links nor the target host
        // reach the listener, which decides whether they are blocked.
        return listener.onUrlLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        String urlHost = Uri.parse(url).getHost();
        // A URL with no host, or one on the target host, shows no toast. Any other host, including
        // the allowed social hosts, shows the loading toast.
        if (urlHost == null || urlHost.equals(targetURLPrefix)) {
            return;
        }
        // has a host, but is not the target host
        Toast.makeText(activity, activity.getResources().getString(R.string.str_loading_please_wait), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Forwards every finished URL, whatever its host.
        listener.urlOnPageFinished(url);
    }

    private Intent newEmailIntent(Context context, String address, String subject,
                                  String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The CC extra is set even when cc is null, as a null value; otherwise it is a one-element
        // array like EXTRA_EMAIL.
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    private boolean interceptSocialShare(Uri inputUrl){
        // Detection is by substring on the whole URL string, so more than one flag can be true,
        // and each matching branch below then runs on its own.
        boolean isInstaShare = inputUrl.toString().contains("/api/instagram/content?");
        boolean isFacebookShare = inputUrl.toString().contains("fb.share-host.example/?link=");
        boolean isWhatsappShare = inputUrl.toString().contains("whatsapp.share-host.example/?link=");
        boolean isFacebookCampaignShare = inputUrl.toString().contains("campaign_fb.share-host.example");

        // Returning false here lets shouldOverrideUrlLoading go on to the target-host check and
        // the listener.
        if (!isInstaShare && !isFacebookShare && !isFacebookCampaignShare && !isWhatsappShare)
            return false;

        String contentId = inputUrl.getQueryParameter("contentId");
        String employeeId = inputUrl.getQueryParameter("employeeId");
        String sharePlatform = "instagram" ;

        // sharePlatform stays "instagram" for Instagram and WhatsApp links; the WhatsApp branch
        // passes its own literal. For a URL with contentId=5&employeeId=9 containing
        // "/api/instagram/content?", fetchContentTask.start gets (5, 9, "instagram", "NULL").
        if(!isInstaShare && (isFacebookShare || isFacebookCampaignShare))
            sharePlatform = "facebook";
        if(isInstaShare){
            String bothIntentAllowed = inputUrl.getQueryParameter("other_share");
            TaskFetchContent fetchContentTask = new TaskFetchContent();
            // When requestPermissionFromUser returns false, this branch does nothing more; the
            // method still returns true.
            if (CommonMethods.requestPermissionFromUser(activity, 2)) {
                // The Instagram check is skipped when other_share is "1"; a missing other_share
                // keeps it.
                if (!CommonMethods.getInstalledAppsPackageNameList(activity).contains("com.instagram.android") && !"1".equals(bothIntentAllowed)) {
                    Toast.makeText(activity.getApplicationContext(), "Install Instagram mobile app to make a share.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.str_loading_instagram), Toast.LENGTH_LONG).show();
                    fetchContentTask.start(activity, contentId, employeeId, sharePlatform, "NULL");
                }
            }
        }
        if(isFacebookShare) {
            TaskFetchContent fetchContentTask = new TaskFetchContent();
            // The link parameter is passed in the position where the Instagram branch passes
            // contentId.
            String contentURL = inputUrl.getQueryParameter("link");
            Toast.makeText(activity, activity.getResources().getString(R.string.str_loading_please_wait), Toast.LENGTH_SHORT).show();
            fetchContentTask.start(activity, contentURL, employeeId, sharePlatform, "NULL");
        }

        if(isFacebookCampaignShare){
            String type = inputUrl.getQueryParameter("type");
            String hashtag = inputUrl.getQueryParameter("hashtag");
            // A missing type is switched on as "null"; like unknown types, it does nothing but
            // still returns true.
            switch (String.valueOf(type)){
                // Both types download the image named by the image parameter through
                // DownloadService. The hashtag is sent as text content, and canShare is set to
                // true.
                case "album" :
                case "images" :
                    if (CommonMethods.requestPermissionFromUser(activity, 2)) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.str_loading_please_wait), Toast.LENGTH_SHORT).show();
                        Intent downloadServiceIntent = new Intent(activity, DownloadService.class);
                        String fileURL = inputUrl.getQueryParameter("image");
                        String fileName = CommonMethods.getFileNameFromUrl(fileURL);
                        downloadServiceIntent.putExtra("fileUrl", fileURL);
                        downloadServiceIntent.putExtra("fileName", fileName);
                        downloadServiceIntent.putExtra("shortenedUrl", "NULL");
                        downloadServiceIntent.putExtra("textContent", hashtag);
                        downloadServiceIntent.putExtra("sharePlatform", "facebook");
                        downloadServiceIntent.putExtra("canShare",true);
                        activity.startService(downloadServiceIntent);
                    }
                    break;
                case "post" :
                    // Unlike the other fetches, this one passes a real campaignId in the last
                    // argument instead of "NULL".
                    String campaignContentId = inputUrl.getQueryParameter("contentId");
                    String campaignId = inputUrl.getQueryParameter("campaignId");
                    TaskFetchContent fetchContentTask = new TaskFetchContent();
                    Toast.makeText(activity, activity.getResources().getString(R.string.str_loading_please_wait), Toast.LENGTH_SHORT).show();
                    fetchContentTask.start(activity, campaignContentId, employeeId, sharePlatform, campaignId);
                    break;
                case "url" :
                    // The value of contentId is treated as the URL to broadcast, together with the
                    // hashtag.
                    String contentURL = inputUrl.getQueryParameter("contentId");
                    broadcastUtilityObject.sendFacebookLinkBroadCast(contentURL, hashtag);
                    break;
                case "text" :
                    Toast.makeText(activity, activity.getResources().getString(R.string.sharing_disabled_facebook),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        if(isWhatsappShare){
            Log.i("shareclient", "going to whatsapp");
            String contentURL = inputUrl.getQueryParameter("link");
            TaskFetchContent fetchContentTask = new TaskFetchContent();
            if(CommonMethods.requestPermissionFromUser(activity, 2)) {
                // Only the package name "com.whatsapp" is checked; the WhatsApp branch has no
                // override like other_share.
                if (!CommonMethods.getInstalledAppsPackageNameList(activity).contains("com.whatsapp")) {
                    Toast.makeText(activity.getApplicationContext(), "Install Whatsapp mobile app to make a share.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.str_loading_please_wait), Toast.LENGTH_SHORT).show();
                    fetchContentTask.start(activity, contentURL, employeeId, "whatsapp", "NULL");
                }
            }
        }
        // Reached whenever at least one share marker matched, whether or not any share was
        // actually started.
        return true;
    }
}
