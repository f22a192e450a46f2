package com.fenlabex.oppoengagelyee.Interface;

/**
 * What CustomWebViewClient hands back to the screen that owns the WebView.
 */
public interface IWebviewClientListener {

    void urlOnPageFinished(String url);

    void closePopup();

    /**
     * Called for a link on a host the client does not handle; true keeps the WebView from loading it.
     */
    boolean onUrlLoading();
}
