/*
 * Wraps LocalBroadcastManager so the screens and tasks send their in-process broadcasts through
 * one place, with the action names and extra keys their receivers read. Each instance sends
 * through the context it was built with.
 */
package com.fenlabex.oppoengagelyee.Helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlabex.oppoengagelyee.Models.Download;

/**
 * Sends the app's local broadcasts with the extras their receivers read.
 */
public class BroadcastUtility {

    private Context context;

    public BroadcastUtility(Context context) {
        this.context = context;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void sendPushBroadCast(String objectId, String location) {
        // Action "download" carries the push's object id and location.
        sendBroadcast(new Intent("download").putExtra("objectId", objectId).putExtra("location", location));
    }

    public void sendFacebookLinkBroadCast(String url, String hashtag) {
        // No file name here, because a link share has only the URL and the hashtag text.
        sendShareBroadCast("facebook_share_link", null, url, hashtag);
    }

    /**
     * For facebook_share, facebook_share_download and whatsapp_share.
     */
    public void sendShareBroadCast(String action, String fileName, String shortenedUrl, String textContent) {
        sendBroadcast(new Intent(action).putExtra("fileName", fileName)
                .putExtra("shortenedUrl", shortenedUrl).putExtra("textContent", textContent));
    }

    /**
     * message_progress, with the extras of the DownloadService intent handed back.
     */
    public void sendDownloadProgressBroadCast(Download download, Bundle downloadExtras) {
        // The service's extras are copied first, so "download", set after them, replaces any extra
        // with the same key.
        sendBroadcast(new Intent("message_progress").putExtras(downloadExtras).putExtra("download", download));
    }

    /**
     * BroadCastActionLoginResponse: no extras on success, else the error bundle LoginActivity reads.
     */
    public void sendLoginResponseBroadCast(String errorMessage) {
        Intent intent = new Intent("BroadCastActionLoginResponse");
        // A null message means success. Any other message, even an empty one, is sent as a
        // failure, nested in its own bundle.
        if (errorMessage != null) {
            Bundle bundle = new Bundle();
            bundle.putString("BundleKeyErrorResponseMessage", errorMessage);
            intent.putExtra("BroadCastBundleKey", bundle);
        }
        sendBroadcast(intent);
    }
}
