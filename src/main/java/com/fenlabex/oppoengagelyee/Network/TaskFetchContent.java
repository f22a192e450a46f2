/*
 * Runs one portal content request on a new thread and routes the answer by platform. For instagram
 * it starts DownloadService with the file's URL and share texts; facebook and whatsapp are
 * broadcast directly with the same three values. Any failure, whether network, JSON or a missing
 * field, is shown as a toast on the UI thread.
 */
package com.fenlabex.oppoengagelyee.Network;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.fenlabex.oppoengagelyee.Helpers.BroadcastUtility;
import com.fenlabex.oppoengagelyee.Helpers.CommonMethods;

import org.json.JSONObject;

/**
 * Fetches a share's content from the portal off the main thread, then hands it on for its platform:
 * instagram to DownloadService, facebook and whatsapp as their share broadcasts.
 */
public class TaskFetchContent {

    /**
     * contentId is the content's id, or its link for link shares; campaignId "NULL" means none.
     */
    public void start(final Activity activity, final String contentId, final String employeeId, final String sharePlatform, final String campaignId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject content = CommonMethods.requestPortal(activity, "api/content", "contentId", contentId,
                            "employeeId", employeeId, "platform", sharePlatform, "campaignId", "NULL".equals(campaignId) ? null : campaignId);
                    String fileName = content.getString("fileName");
                    String shortenedUrl = content.getString("shortenedUrl");
                    // getString throws JSONException when a field is absent, so all three must be
                    // present for every platform; fileUrl is read only for instagram.
                    String textContent = content.getString("textContent");
                    BroadcastUtility broadcastUtility = new BroadcastUtility(activity);
                    switch (sharePlatform) {
                        case "instagram":
                            Intent intent = new Intent(activity, DownloadService.class);
                            intent.putExtra("fileUrl", content.getString("fileUrl"));
                            intent.putExtra("fileName", fileName);
                            intent.putExtra("shortenedUrl", shortenedUrl);
                            intent.putExtra("textContent", textContent);
                            intent.putExtra("sharePlatform", sharePlatform);
                            // sharePlatform is "instagram" here, so DownloadService ends with a
                            // message_progress broadcast rather than the Facebook share.
                            intent.putExtra("canShare", true);
                            activity.startService(intent);
                            break;
                        case "facebook":
                            broadcastUtility.sendShareBroadCast("facebook_share", fileName, shortenedUrl, textContent);
                            break;
                        case "whatsapp":
                            broadcastUtility.sendShareBroadCast("whatsapp_share", fileName, shortenedUrl, textContent);
                            // Any other platform gets nothing after the fetch.
                            break;
                    }
                } catch (final Exception e) {
                    // Toasts must be shown on the main thread, not this worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Content could not be fetched: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
