/*
 * Static helpers: the storage permission check, the photo chooser for WebView file inputs,
 * Facebook share content and its callback, and requestPortal. requestPortal is the GET-and-parse
 * path that TaskFetchContent, TaskLoginUser and TaskUpdateUser use against the portal address kept
 * in shared preferences. No helper keeps state between calls.
 */
package com.fenlabex.oppoengagelyee.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Helpers shared by the screens, the WebView clients and the portal tasks.
 */
public class CommonMethods {

    private static final String TAG = CommonMethods.class.getSimpleName();

    /**
     * Result holder of createFacebookShareContent: exactly one field is set, the photo content for
     * photos and the link content otherwise.
     */
    public static class ShareContentClass {
        public ShareLinkContent shareLinkContent;
        public SharePhotoContent sharePhotoContent;
    }

    /**
     * True when storage may be written; else asks the user, and the answer comes to onRequestPermissionsResult.
     */
    public static boolean requestPermissionFromUser(Activity activity, int requestCode) {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false means "not yet"; the caller must go on from its
        // permission result with the same request code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static List<String> getInstalledAppsPackageNameList(Context context) {
        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            packageNames.add(info.packageName);
        }
        return packageNames;
    }

    public static String getFileNameFromUrl(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Offers the camera, into a new image file, and the gallery, for result with request code 1.
     * Returns the camera file as a file URI string, or the given one when no file could be made.
     */
    public static String openDialogFileChooser(Activity activity, String cameraPhotoPath) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // createTempFile adds a random number, giving names such as IMG_123456.jpg in the
            // app's own pictures folder.
            File photoFile = File.createTempFile("IMG_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // covers the folder. That case is caught below, and the camera entry then has no
            // output file.
            Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "No camera file", e);
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
        // The camera intent is offered beside the gallery picker in one chooser, so the result for
        // request code 1 may come from either.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        activity.startActivityForResult(chooserIntent, 1);
        // Still the argument passed in when no file could be made, e.g. null from
        // CustomChromeClient.
        return cameraPhotoPath;
    }

    public static FacebookCallback<Sharer.Result> getCallbackForFacebookShare(final Activity activity) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(TAG, "Facebook share done: " + result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "Facebook share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook share failed", error);
                // Only errors are broadcast, as facebook_error; success and cancel are just
                // logged.
                new BroadcastUtility(activity).sendBroadcast("facebook_error");
            }
        };
    }

    /**
     * Campaign shares ("campaign", "campaign_link") carry the text as their hashtag; others quote it.
     */
    public static ShareContentClass createFacebookShareContent(String type, String urlOrPath, String text, boolean isPhoto) {
        ShareContentClass content = new ShareContentClass();
        boolean isCampaign = type.startsWith("campaign");
        ShareHashtag hashtag = isCampaign ? new ShareHashtag.Builder().setHashtag(text).build() : null;
        if (isPhoto) {
            // urlOrPath is a local file path here, turned into a file URI.
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(urlOrPath))).build();
            content.sharePhotoContent = new SharePhotoContent.Builder().addPhoto(photo).setShareHashtag(hashtag).build();
        } else {
            // Example: type "campaign_link" with text "#x" gives hashtag #x and no quote; type
            // "link" gives quote "#x" and no hashtag.
            content.shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(urlOrPath))
                    .setQuote(isCampaign ? null : text).setShareHashtag(hashtag).build();
        }
        return content;
    }

    /**
     * GET from the portal at the stored application URL; query is given as name, value pairs, a null value left out.
     * An answer that is not a success throws with the portal's message.
     */
    public static JSONObject requestPortal(Context context, String path, String... query) throws IOException, JSONException {
        String applicationUrl = context.getSharedPreferences("SharedPrefsKey", Context.MODE_PRIVATE)
                .getString("SharedPrefKeyApplicationUrl", "http://mobile-portal.example/");
        Uri.Builder uri = Uri.parse(applicationUrl).buildUpon().appendEncodedPath(path);
        // Pairs are read two at a time, and an odd last name with no value is dropped. E.g.
        // ("email", "a@b", "campaignId", null) yields only ?email=a%40b.
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) {
                uri.appendQueryParameter(query[i], query[i + 1]);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            // Codes below 400 count as success. At 400 and above, HttpURLConnection gives the body
            // through the error stream.
            boolean success = connection.getResponseCode() < 400;
            InputStream body = success ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter makes Scanner return the whole body as one token, which must parse
            // as a JSON object or JSONException is thrown.
            JSONObject answer = new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next());
            if (!success) {
                // The portal's message becomes the exception text that TaskLoginUser passes on and
                // TaskFetchContent shows.
                throw new IOException(answer.optString("message"));
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }
}
