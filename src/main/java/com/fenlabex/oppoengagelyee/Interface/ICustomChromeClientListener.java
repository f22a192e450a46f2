package com.fenlabex.oppoengagelyee.Interface;

import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;

/**
 * What CustomChromeClient hands back to the screen that owns the WebView: new windows and file choosers.
 */
public interface ICustomChromeClientListener {

    boolean onCustomChromeClientWindowCreated(Message resultMsg);

    void onReceiveUploadMessage(ValueCallback<Uri> uploadMessage);

    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);
}
