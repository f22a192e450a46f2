package com.fenlabex.oppoengagelyee;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenlabex.oppoengagelyee.Helpers.CommonMethods;
import com.fenlabex.oppoengagelyee.Interface.ICustomChromeClientListener;

/**
 * Hands the page's new windows and file choosers to the listener.
 */
public class CustomChromeClient extends WebChromeClient {
    private Activity activity;
    private ICustomChromeClientListener listener;

    public CustomChromeClient(Activity activity, ICustomChromeClientListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return listener.onCustomChromeClientWindowCreated(resultMsg);
    }

    // File chooser of the WebViews before Lollipop; the listener only keeps the callback, so the chooser is opened here.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        listener.onReceiveUploadMessage(uploadMsg);
        CommonMethods.openDialogFileChooser(activity, null);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        listener.onShowFileChooser(filePathCallback);
        return true;
    }
}
