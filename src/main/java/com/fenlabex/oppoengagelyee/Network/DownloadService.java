/*
 * Downloads one file per intent on the IntentService worker thread. It opens fileUrl, streams it
 * into the public Downloads folder and broadcasts each rising percentage below 100 as it goes. It
 * sends one final broadcast once the file is closed.
 */
package com.fenlabex.oppoengagelyee.Network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.fenlabex.oppoengagelyee.Helpers.BroadcastUtility;
import com.fenlabex.oppoengagelyee.Models.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Saves fileUrl as fileName in the public Downloads folder and reports progress as message_progress,
 * with the intent's extras handed back. A finished file for Facebook goes out as facebook_share_download instead.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String fileName = extras.getString("fileName");
        BroadcastUtility broadcastUtility = new BroadcastUtility(this);
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs just returns false when the folder already exists.
        directory.mkdirs();
        try {
            URLConnection connection = new URL(extras.getString("fileUrl")).openConnection();
            // -1 when the server sends no length; progress then stays 0 and only the final
            // broadcast is sent.
            long totalSize = connection.getContentLength();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(new File(directory, fileName))) {
                byte[] buffer = new byte[8192];
                long savedSize = 0;
                int progress = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    savedSize += count;
                    // Computed in long, so savedSize * 100 cannot overflow. E.g. 20000 bytes read
                    // in 8192-byte chunks give 40, 81, then 100, which is held back.
                    int newProgress = totalSize > 0 ? (int) (savedSize * 100 / totalSize) : 0;
                    // Only rises are sent, so repeated percentages from small reads send nothing,
                    // and 100 is never sent from inside the loop.
                    if (newProgress > progress && newProgress < 100) {
                        progress = newProgress;
                        broadcastUtility.sendDownloadProgressBroadCast(new Download(progress), extras);
                    }
                }
            }
            // Reached after the streams are closed, so the file is complete when it is announced.
            if ("facebook".equals(extras.getString("sharePlatform"))) {
                broadcastUtility.sendShareBroadCast("facebook_share_download", fileName, extras.getString("shortenedUrl"), extras.getString("textContent"));
            } else {
                broadcastUtility.sendDownloadProgressBroadCast(new Download(100), extras);
            }
        } catch (IOException e) {
            // Failures are only logged; no broadcast follows them.
            Log.e("DownloadService", "Download of " + fileName + " failed", e);
        }
    }
}
