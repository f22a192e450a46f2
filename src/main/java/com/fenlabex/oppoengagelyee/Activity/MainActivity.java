/*
 * Hosts the web portal in a WebView and connects it to native features. onCreate reads the stored
 * user and portal address, sends a user with no stored email to LoginActivity, and sets up the
 * main WebView with custom clients that call back into this activity. When the chrome client asks
 * for a new window, a second WebView is laid over the frame and later torn down by the close
 * button or by a finished page on the portal host. Each resume registers one local broadcast
 * receiver, and each pause unregisters it. That receiver turns download progress, navigation
 * requests and share requests into page navigation or share intents. File chooser results come
 * back through onActivityResult, which rejects images over 2 MB.
 */
package com.fenlabex.oppoengagelyee.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlabex.oppoengagelyee.Application.Fenlabex;
import com.fenlabex.oppoengagelyee.CustomChromeClient;
import com.fenlabex.oppoengagelyee.CustomWebViewClient;
import com.fenlabex.oppoengagelyee.Helpers.CommonMethods;
import com.fenlabex.oppoengagelyee.Interface.ICustomChromeClientListener;
import com.fenlabex.oppoengagelyee.Interface.IWebviewClientListener;
import com.fenlabex.oppoengagelyee.Models.Download;
import com.fenlabex.oppoengagelyee.Network.DownloadService;
import com.fenlabex.oppoengagelyee.Network.TaskUpdateUser;
import com.fenlabex.oppoengagelyee.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This is the main activity which will be shown to the user on opening the application. It contains two WebViews to load The Hub.
 * But user is shown only one, The other one is used for social signin.
 * If no user is stored, Login Activity is shown to the user.
 */
public class MainActivity extends Activity implements View.OnClickListener, IWebviewClientListener, ICustomChromeClientListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * The WebView the user sees; its state is saved into webViewBundle on pause and on instance
     * save.
     */
    protected WebView mainWebView;

    private SharedPreferences sharedpreferences;
    /**
     * Base application URL, replaced by the stored preference in initActivityFlow and by referrer
     * data in the receiver; onUrlLoading and redirectWebviewUsingJavascript build their targets
     * from it.
     */
    private String url = "http://mobile-portal.example/";
    /**
     * Bare host compared with each finished page's host in urlOnPageFinished; initActivityFlow
     * replaces it with the host of url.
     */
    private String targetUrlPrefix = "mobile-portal.example";
    /**
     * After initActivityFlow this holds only a host with "mobile-" removed; for a stored host
     * "mobile-H" it becomes "H". onResume replaces it with targetUrlPrefix to rewrite incoming
     * links.
     */
    private String webUrl = "https://portal.example/";

    /**
     * Pre-Lollipop chooser callback, kept until onActivityResult answers it once and clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Lollipop-and-later chooser callback; at most one is pending, because onShowFileChooser
     * cancels the old one before storing a new one.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Path returned by the chooser dialog, used when the result intent carries no data, as happens
     * with a camera capture.
     */
    private String cameraPhotoPath;
    private FrameLayout webViewContainer;
    private Activity activity;
    private Context context;
    /**
     * Non-null only while a pop-up window is shown; closePopUp destroys it and sets it back to
     * null.
     */
    private WebView webViewPop;
    private Button closeButton;

    // Custom Facebook Intent
    private ShareDialog shareDialog = null;
    /**
     * Created in initActivityFlow and fed activity results at the end of onActivityResult, so the
     * share dialog's registered callback learns the outcome.
     */
    private CallbackManager callbackManager;
    /**
     * Stays null until the first pause or instance save; checkNetworkState reads a non-null value
     * as a sign that the page was already loaded.
     */
    private Bundle webViewBundle;

    private LinearLayout noConnectionView;
    private Button noConnectionButton;
    /**
     * True for two seconds after a back press that went back in history; a second press inside
     * that window leaves the activity.
     */
    private boolean backPressed = false;
    private boolean largeFileFlag = false;

    /**
     * Holds the most recent Instagram share intent.
     */
    Intent share;
    private ClipboardManager clipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be set before initActivityFlow, which reads the stored user and URL from it.
        sharedpreferences = getSharedPreferences("SharedPrefsKey", Context.MODE_PRIVATE);

        // May start LoginActivity and call finish, but the rest of onCreate still runs and sets up
        // the views.
        initActivityFlow();

        mainWebView = findViewById(R.id.mainWebView);

        noConnectionView = findViewById(R.id.noConnection);
        noConnectionButton = findViewById(R.id.noConnectionButton);
        noConnectionButton.setOnClickListener(this);
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        // Lets the portal keep its session cookies across page loads.
        CookieManager.getInstance().setAcceptCookie(true);

        webViewContainer = findViewById(R.id.webview_frame);

        setWebViewSettings(mainWebView);

        // The main WebView is given a fixed host string here, while the pop-up in
        // onCustomChromeClientWindowCreated is given the host derived into targetUrlPrefix.
        mainWebView.setWebViewClient(new CustomWebViewClient(this, this, "mobile-portal.example"));
        mainWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mainWebView.setWebChromeClient(new CustomChromeClient(this, this));
        // Application context, later used to build the pop-up WebView and the FileProvider URI.
        context = getApplicationContext();
    }

    @Override
    public void onClick(View v) {

        // The close button tears down the pop-up, and the offline view's button runs the network
        // check again.
        switch (v.getId()) {
            case R.id.closeButton:
                closePopUp();
                break;
            case R.id.noConnectionButton:
                checkNetworkState();
                break;
        }
    }

    /**
     * Consumes the back key whenever mainWebView exists. With history, the first press goes back
     * one page and arms backPressed for 2000 ms, and a second press within that time leaves
     * through the superclass. For example, pressing twice within one second exits even if more
     * history remains. Without history, the first press leaves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mainWebView != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (backPressed) {
                            // Calls Activity's own method directly, so this path skips this
                            // class's onBackPressed override.
                            super.onBackPressed();
                            return true;
                        }
                        if (mainWebView.canGoBack()) {
                            backPressed = true;
                            Toast.makeText(getApplicationContext(), "Press back again to leave.", Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backPressed = false;
                                }
                            }, 2000);
                            mainWebView.goBack();
                        } else {
                            super.onBackPressed();
                        }
                        return true;
                }
            }
        }
        // Keys other than back, and any key press when mainWebView is null, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The receiver is registered again on every resume because onPause unregisters it. A VIEW or
     * MAIN intent with data loads a deep link. Links on the two desktop hosts are rewritten to the
     * mobile host, and any other host loads the default mobile address.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        initReceiver();

        if ((Intent.ACTION_VIEW.equals(action) ||
                Intent.ACTION_MAIN.equals(action)) && data != null) {

            String link = "https://mobile-portal.example";
            if (data.getHost().equals("portal.example") || data.getHost().equals("alt-portal.example")) {
                link = String.valueOf(data).replace(webUrl, targetUrlPrefix);
            }
            mainWebView.loadUrl(link);
            // Clearing the data makes the next resume run the network check instead of reloading
            // the same link.
            intent.setData(null);

        } else {
            checkNetworkState();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a reference to the framework's bundle, so the WebView state written next is both
        // saved for recreation and visible to checkNetworkState.
        webViewBundle = outState;
        Log.i("saving", "save instance");
        mainWebView.saveState(webViewBundle);
    }

    /**
     * Called by the WebView client when a page finishes. Any finished page on the portal host
     * without a redirect_url query closes the pop-up, and closing is a logged no-op when no pop-up
     * exists. Pages that look like sign-in callbacks (auth/instagram, code= or STATE in the URL)
     * stay shown for one second before the close.
     */
    @Override
    public void urlOnPageFinished(String target) {

        Uri uri = Uri.parse(target);
        String targetHost = uri.getHost();
        if (targetHost != null && targetHost.equals(targetUrlPrefix) && uri.getQueryParameter("redirect_url") == null) {
            if (target.contains("auth/instagram") || target.contains("code=") || target.contains("STATE")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closePopup();
                    }
                }, 1000);

            } else {
                closePopup();
            }
        }
    }

    @Override
    public void closePopup() {
        closePopUp();
    }

    /**
     * Tests the main WebView's current URL, not the URL being loaded. While an article route is
     * showing, it opens the base url in an external view activity and returns true so the client
     * treats the load as handled.
     */
    @Override
    public boolean onUrlLoading() {
        if (mainWebView.getUrl().contains("#/hub/article/")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Builds a pop-up WebView only when none exists, and returns false to refuse a second window.
     * The new view is handed back through the WebViewTransport in the message, and sendToTarget
     * completes the window creation.
     */
    @Override
    public boolean onCustomChromeClientWindowCreated(Message resultMsg) {

        if (webViewPop == null) {
            // The close button is shown only while a pop-up exists; closePopUp hides it again.
            closeButton.setVisibility(View.VISIBLE);
            webViewPop = new WebView(context);
            webViewPop.setVerticalScrollBarEnabled(false);
            webViewPop.setHorizontalScrollBarEnabled(false);
            webViewPop.setWebViewClient(new CustomWebViewClient(this, this, targetUrlPrefix));
            setWebViewSettings(webViewPop);
            webViewPop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webViewContainer.addView(webViewPop);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(webViewPop);
            resultMsg.sendToTarget();
            return true;
        }
        return false;
    }

    @Override
    public void onReceiveUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    /**
     * A still-pending chooser callback gets null first, which cancels it before the new one takes
     * its place.
     */
    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {

        if (this.filePathCallback != null) {
            largeFileFlag = false;
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        cameraPhotoPath = CommonMethods.openDialogFileChooser(this, cameraPhotoPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A fresh bundle on every pause makes webViewBundle non-null, so on resume
        // checkNetworkState keeps the current page instead of loading home.
        webViewBundle = new Bundle();
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        mainWebView.saveState(webViewBundle);
    }

    /**
     * Request code 1 is the file chooser. On Lollipop and later, the image URI comes from the
     * result data or the saved camera path and must be 2 MB or less. Earlier versions pass the
     * returned URI straight to uploadMessage. The early returns leave before the final forward to
     * callbackManager.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Uri[] results = null;
            /*!-- Check that the response is a good one --!*/
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    /*!-- If there is not data, then we may have taken a photo --!*/
                    if (null == filePathCallback) {
                        // No chooser is waiting, so there is nothing to answer.
                        return;
                    }
                    // A camera capture usually returns no data URI, so the path saved when the
                    // chooser opened is used instead.
                    if (intent == null || intent.getData() == null) {
                        if (cameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        Log.i("dataString", dataString);
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }

            // A failed, cancelled or non-chooser result still answers any pending callback with
            // null and clears it.
            if (filePathCallback != null) {
                if (results == null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                    return;
                } else {

                    // A content URI's path is not a real file, so File.length gives 0 and the size
                    // is then looked up through the MediaStore path.
                    File file = new File(results[0].getPath());

                    // Bytes are divided by 1,048,576. For example, 3,145,728 bytes gives 3.0 and
                    // is rejected, while exactly 2,097,152 bytes gives 2.0 and is accepted.
                    double fileSizeMb = file.length() / 1048576.0;
                    if (0 == fileSizeMb) {
                        String path = getPathAPI19(results[0]);
                        File newFile = new File(path);
                        fileSizeMb = newFile.length() / 1048576.0;
                    }
                    Log.i("app_log", "file size : " + fileSizeMb);
                    if (fileSizeMb > 2) {
                        Toast.makeText(getApplicationContext(), "Image upload must be 2MB or lesser in size", Toast.LENGTH_LONG).show();
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                        return;
                    } else {
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                    }
                }
            }
        } else {
            if (requestCode == 1) {
                if (null == uploadMessage) return;
                // Null when the picker was cancelled or returned no intent.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // Passes results to the Facebook SDK so the share dialog's callback runs.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Splits a document id such as "image:42" into the row id "42", then queries the external
     * images table by _ID for the DATA column. It returns "" when no row matches or when any step
     * throws. An empty path gives a zero length, so the size check in onActivityResult then sees
     * 0.
     */
    public String getPathAPI19(Uri contentUri) {


        try {
            String wholeID = DocumentsContract.getDocumentId(contentUri);
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
            String filePath = "";
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return filePath;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * One receiver is registered under ten separate action filters, and onReceive switches on the
     * action. A user update task also starts on every call, which means on every resume.
     */
    private void initReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("ACTION_RECEIVE_INSTALL_REFERRER"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("VersionCallBroadCast"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("message_progress"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("registrationComplete"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("download"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("facebook_share"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("facebook_share_download"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("facebook_share_link"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("whatsapp_share"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("facebook_error"));

        // Get New Updates
        new TaskUpdateUser().start(this);
    }

    /**
     * The share dialog must be registered with the callback manager before onActivityResult
     * forwards results to it. The literal "NULL" is the default value for a missing email, so an
     * absent user opens LoginActivity and finishes this activity.
     */
    private void initActivityFlow() {

        activity = this;
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();

        FacebookCallback<Sharer.Result> facebookCallBackForSharing = CommonMethods.getCallbackForFacebookShare(this);
        shareDialog.registerCallback(callbackManager, facebookCallBackForSharing);


        String currentUser = sharedpreferences.getString("SharedPrefKeyEmployeeEmail", "NULL");
        // The comparison ignores case, so a stored "null" also counts as no user.
        if (currentUser.equalsIgnoreCase("NULL")) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        } else {
            // The stored application URL replaces the default, and the host and desktop host are
            // then derived from it.
            url = sharedpreferences.getString("SharedPrefKeyApplicationUrl", url);
            try {
                targetUrlPrefix = new URL(url).getHost();
                webUrl = targetUrlPrefix.replace("mobile-", "");
            } catch (MalformedURLException e) {
                // A malformed stored URL leaves the default host values in place.
                e.printStackTrace();
                Log.i("url", targetUrlPrefix);
            }
        }
    }

    /**
     * Goes back in history only while the WebView has focus and has history; otherwise it leaves
     * and finishes.
     */
    @Override
    public void onBackPressed() {
        if (mainWebView.isFocused() && mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Applied to both the main and pop-up WebViews. JavaScript that can open windows, together
     * with multiple-window support, lets pages request the pop-up that the chrome client forwards
     * here. Both the cache and the database are stored under the app's database directory.
     */
    private void setWebViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content setting exists only from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCachePath(getApplicationContext().getDatabasePath("myAppCache").getAbsolutePath());
        webSettings.setDatabasePath(getApplicationContext().getDatabasePath("myDatabase").getAbsolutePath());

        // Hands page downloads to DownloadService instead of the WebView. canShare is false, so on
        // completion the receiver shows only a toast.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String location, String userAgent, String contentDisposition, String mimetype, long contentLength) {


                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                directory.mkdirs();
                // The file name is the last path segment, with any query kept. For example,
                // ".../docs/report.pdf?v=1" gives "report.pdf?v=1".
                String urls[] = location.split("/");
                String fileName = urls[urls.length - 1];

                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                intent.putExtra("fileUrl", location);
                intent.putExtra("fileName", fileName);
                intent.putExtra("shortenedUrl", "NULL");
                intent.putExtra("sharePlatform", "");
                intent.putExtra("textContent", "");
                intent.putExtra("canShare", false);

                // If permission is not yet granted, this download is dropped and the service is
                // not started.
                Boolean permission = CommonMethods.requestPermissionFromUser(activity, 1);
                if (!permission) {
                    return;
                }
                startService(intent);
            }
        });
    }

    /**
     * Detaches the pop-up from the container before clearing and destroying it, and loads a blank
     * page first so it is idle when destroyed. Finally it hides the close button and nulls the
     * reference, so onCustomChromeClientWindowCreated will accept a new window.
     */
    private void closePopUp() {
        if (webViewPop != null) {
            closeButton.setVisibility(View.GONE);
            webViewPop.setVisibility(View.VISIBLE);

            webViewContainer.removeView(webViewPop);
            webViewPop.clearHistory();
            // NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
            webViewPop.clearCache(true);
            // Loading a blank page is optional, but will ensure that the WebView isn't doing anything when you destroy it.
            webViewPop.loadUrl("about:blank");
            webViewPop.onPause();
            webViewPop.removeAllViews();
            webViewPop.destroy();

            // NULL out the reference so that you don't accidentally use it again.
            webViewPop = null;

        } else {
            Log.i("empty_webview", "true");
        }
    }

    /**
     * Treats the device as online only when the mobile or Wi-Fi network reports CONNECTED. Online,
     * it hides the offline view and loads the default mobile home only if no state was saved or no
     * page is loaded. Offline, it shows the view whose button runs this check again.
     */
    private void checkNetworkState() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            noConnectionView.setVisibility(View.GONE);
            if (webViewBundle == null || mainWebView.getUrl() == null) {
                mainWebView.loadUrl("https://mobile-portal.example");
            }

        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "No active network connection!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the text to the clipboard and attaches the file as a FileProvider content URI with
     * read and write grants. The share is limited to the Instagram package. getUriForFile throws
     * IllegalArgumentException for paths outside the configured provider paths, and startActivity
     * throws ActivityNotFoundException when no matching app is installed.
     */
    private void createInstagramIntent(String path, String shortUrl, String content) {


        if (share != null) {
            share = null;
        }

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("textContent", content);
        clipboard.setPrimaryClip(clip);


        share = new Intent(Intent.ACTION_SEND);

        File media = new File(path);

        // The authority is the package name plus ".fileprovider", and it must match the provider
        // declared in the manifest.
        String authority = context.getPackageName() + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(context, authority, media);
        final String type = getContentResolver().getType(uri);
        share.setDataAndType(uri, type);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.putExtra(Intent.EXTRA_TEXT, shortUrl);
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share.setPackage("com.instagram.android");
        startActivity(share);

    }

    /**
     * Sends only the content text, as plain text, to the WhatsApp package.
     */
    private void createWhatsappIntent(String path, String shortUrl, String content) {


        if (share != null) {
            share = null;
        }

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.setType("text/plain");
        share.setPackage("com.whatsapp");
        startActivity(share);
    }

    /**
     * Runs for each registered local action while the activity is resumed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "ACTION_RECEIVE_INSTALL_REFERRER":
                    // Referrer data replaces url, so later navigation targets are built from it.
                    String data = Fenlabex.getReferrerData(MainActivity.this);
                    if (data != null) {
                        Toast.makeText(getApplicationContext(), "referrer_data: " + data, Toast.LENGTH_LONG).show();
                        url = data;
                        Log.i("referrer_data", data);
                    }
                    break;

                case "VersionCallBroadCast":

                    // The cache and history are cleared only when both stored version numbers
                    // exist, since -1 means missing, and they differ.
                    int oldVersion = sharedpreferences.getInt("SharedPrefKeyExistingVersionNumber", -1);
                    int currentVersion = sharedpreferences.getInt("SharedPrefKeyLatestVersionNumber", -1);
                    if (oldVersion != -1 && currentVersion != -1 && currentVersion != oldVersion && mainWebView != null) {
                        try {
                            mainWebView.clearCache(false);
                            mainWebView.clearCache(true);
                            mainWebView.clearHistory();
                        } catch (Exception e) {
                            Log.e("cache_error", e.toString());
                        }
                    }
                    break;

                case "message_progress":
                    Download download = intent.getParcelableExtra("download");
                    // Acts only on completion. A shareable file in the public Downloads directory
                    // goes to the Instagram share, and any other file just shows a toast.
                    if (download.getProgress() == 100) {

                        String fileName = intent.getExtras().getString("fileName");
                        String shortenedUrl = intent.getExtras().getString("shortenedUrl");
                        String textContent = intent.getExtras().getString("textContent");
                        Boolean canShare = intent.getExtras().getBoolean("canShare");

                        if (canShare) {
                            String postFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                            createInstagramIntent(postFileName, shortenedUrl, textContent);
                        } else {
                            Toast.makeText(getApplicationContext(), "File Downloaded", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case "download":
                    // A navigation request: location picks the route and objectId fills it, as
                    // traced in redirectWebviewUsingJavascript.
                    String location = intent.getExtras().getString("location");
                    String campaignNumber = intent.getExtras().getString("objectId");
                    redirectWebviewUsingJavascript(location, campaignNumber);
                    break;

                case "facebook_share_download":
                case "facebook_share_link":
                case "facebook_share":
                    // The three share actions read the same extras. A link share uses the short
                    // URL as link content, a download share uses the downloaded file in Downloads
                    // as photo content, and a plain share builds link content of type "post".
                    String fb_shortUrl = intent.getExtras().getString("shortenedUrl");
                    String contentText = intent.getExtras().getString("textContent");
                    String fbFileName = intent.getExtras().getString("fileName");

                    if (intent.getAction().equals("facebook_share_link")) {
                        CommonMethods.ShareContentClass fbContent = CommonMethods.createFacebookShareContent("campaign_link", fb_shortUrl, contentText, false);
                        shareDialog.show(fbContent.shareLinkContent, ShareDialog.Mode.AUTOMATIC);
                    } else if (intent.getAction().equals("facebook_share_download")) {
                        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fbFileName;
                        CommonMethods.ShareContentClass fbContent = CommonMethods.createFacebookShareContent("campaign", filePath, contentText, true);
                        shareDialog.show(fbContent.sharePhotoContent, ShareDialog.Mode.AUTOMATIC);
                    } else {
                        CommonMethods.ShareContentClass fbContent = CommonMethods.createFacebookShareContent("post", fb_shortUrl, contentText, false);
                        shareDialog.show(fbContent.shareLinkContent, ShareDialog.Mode.AUTOMATIC);
                    }
                    break;

                case "facebook_error":
                    Toast.makeText(getApplicationContext(), R.string.fb_experience_message, Toast.LENGTH_SHORT).show();
                    break;

                case "whatsapp_share":
                    String whatsappShortUrl = intent.getExtras().getString("shortenedUrl");
                    String whatsappContentText = intent.getExtras().getString("textContent");
                    String whatsappfileName = intent.getExtras().getString("fileName");
                    // The file name and short URL are passed along, but createWhatsappIntent sends
                    // only the text.
                    createWhatsappIntent(whatsappfileName, whatsappShortUrl, whatsappContentText);
                    break;

            }

        }
    };

    private void redirectWebviewUsingJavascript(final String location, String campaignNumber) {
        String javascriptToEvaluate;

        switch (location) {
            case "campaign":
                javascriptToEvaluate = "window.location.href = " + JSONObject.quote(url + "#/mycampaign/campaigndetails/" + campaignNumber);
                break;
            case "newsletters":
                javascriptToEvaluate = "window.location.href = " + JSONObject.quote(url + "#/?type=" + location + "&location=" + campaignNumber);
                break;
            case "newsletter":
                javascriptToEvaluate = "window.location.href = " + JSONObject.quote(url + "#/?type=" + location + "&location=" + campaignNumber);
                break;
            case "reward":
                javascriptToEvaluate = "window.location.href = " + JSONObject.quote(url + "#/?type=" + location + "&location=" + campaignNumber);
            default:
                javascriptToEvaluate = "window.location.href = " + JSONObject.quote(url + "#/?type=" + location + "&location=" + campaignNumber);
        }

        // A final copy is needed for the delayed Runnable to capture it.
        final String javascriptToEvaluateWithDelay = javascriptToEvaluate;
        if (location.equals("campaign")) {
            mainWebView.evaluateJavascript(javascriptToEvaluate, null);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainWebView.evaluateJavascript(javascriptToEvaluateWithDelay, null);
                }
            }, 500);
        }
    }
}
