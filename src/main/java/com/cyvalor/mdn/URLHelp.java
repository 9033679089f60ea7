/*
 * Downloads a JSON settings object of server URLs, caches each field in the baseURL_SP preferences
 * and builds full URLs from them. The three-argument constructor starts the download at once.
 * onFinishDownload stores the fields and calls onSuccessInit, while a failed or malformed reply
 * goes to callbackFail, which either continues with cached values or shows a retry dialog. The
 * one-argument constructor only opens the preferences and reads the staging flag for callers that
 * need the getters. The preferences handle and the retry count are static, so every instance
 * shares them.
 */
package com.cyvalor.mdn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cyvalor.jsonDownloader.JsonDownloader;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class URLHelp implements JsonDownloader.JsonCallback {

    private final String KEY_JSON_OBJECT_NAME = "base_setting";
    private final String KEY_BASE_URL = "base_url";
    private final String KEY_BASE_URL_STAGGING ="staging_url";
    private final String KEY_BASE_API = "base_api";
    private final String KEY_BASE_URL_STORE = "store_url";
    private final String KEY_BASE_URL_DOWNLOAD_URL="download_url";
    private final String KEY_BASE_URL_WEB_LOGIN_URL="sinchew_login_url";
    private final String  KEY_BASE_URL_API ="api_url";
    private final String  KEY_BASE_URL_SINCHEW_SUB ="sinchew_purchase";
    /**
     * Static, so getSetting and all instances share whichever handle the latest constructor
     * opened. It is null until a constructor runs.
     */
    private static SharedPreferences sharedPreferences;
    private String SP_NAME = "baseURL_SP";
    /**
     * Counts retry taps across all instances. Nothing in this class resets it.
     */
    private static int skipRetryServer=0;
    /**
     * Set only by the one-argument constructor. Instances made by the three-argument one keep
     * false and resolve to the base URL.
     */
    private boolean IS_STAGGING ;

    private JsonDownloader jsonDownloader;
    public JSONObject sinChewURLObject;
    private SplashScreenActivity.OnSuccessInit onSuccessInit;
    private JsonDownloader.JsonCallbackFail callbackFail;

    public URLHelp(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        IS_STAGGING = context.getResources().getBoolean(R.bool.is_stagging);
    }

    public URLHelp(final Context context, final String url, final SplashScreenActivity.OnSuccessInit onSuccessInit) {
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        jsonDownloader = new JsonDownloader(((BaseActivity) context));
        jsonDownloader.setResultCallback(this);
        this.onSuccessInit = onSuccessInit;
        // Kept in a field so onFinishDownload can send a malformed reply down the same path as a
        // failed download.
        jsonDownloader.setResultCallbackFail(callbackFail = new JsonDownloader.JsonCallbackFail() {
            @Override
            public void onFinishDownloadFail() {
                // If an earlier run saved a base URL, the app goes on with the cached settings.
                // The non-cancelable retry dialog appears only when none is saved.
                if (URLHelp.this.getBaseURL().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dialog_fail_to_download_baseUrl_title);
                    builder.setMessage(R.string.dialog_noInternet_message);
                    builder.setPositiveButton
                            (R.string.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The count rises before the test, so taps one to three retry
                                    // url and the fourth and every later tap use BASE_BACKUP_URL.
                                    // Each retry is a new URLHelp that downloads again and, if it
                                    // fails, shows a fresh dialog.
                                    skipRetryServer++;
                                    // after several failed retries, fall back to the backup server
                                    if (skipRetryServer<4){
                                        new URLHelp(context, url, onSuccessInit);
                                    }else {
                                        new URLHelp(context,HttpUrl.BASE_BACKUP_URL,onSuccessInit);
                                    }
                                }
                            });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    onSuccessInit.onSuccess();
                }
            }
        });
        // Runs on the thread pool executor, so it does not wait behind requests queued on the
        // serial executor.
        jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, url);

    }

    public static SharedPreferences getSetting(){
        return sharedPreferences;
    }

    @Override
    public void onFinishDownload(JSONObject jsonObject) {
        try {
            sinChewURLObject = jsonObject.getJSONObject(KEY_JSON_OBJECT_NAME);
            // The static BASE_URL is set before anything is saved, and it keeps that value even
            // when a later key is missing.
            HttpUrl.BASE_URL = sinChewURLObject.getString(KEY_BASE_URL);
            // Each key is committed as soon as it is read. A missing key throws, keeps the keys
            // already saved, and takes the download failure path.
            sharedPreferences.edit().putString(KEY_BASE_URL, sinChewURLObject.getString(KEY_BASE_URL)).commit();
            sharedPreferences.edit().putString(KEY_BASE_URL_API, sinChewURLObject.getString(KEY_BASE_URL_API)).commit();
            sharedPreferences.edit().putString(KEY_BASE_URL_STAGGING, sinChewURLObject.getString(KEY_BASE_URL_STAGGING)).commit();
            sharedPreferences.edit().putString(KEY_BASE_URL_STORE, sinChewURLObject.getString(KEY_BASE_URL_STORE)).commit();
            sharedPreferences.edit().putString(KEY_BASE_URL_DOWNLOAD_URL, sinChewURLObject.getString(KEY_BASE_URL_DOWNLOAD_URL)).commit();
            sharedPreferences.edit().putString(KEY_BASE_URL_SINCHEW_SUB, sinChewURLObject.getString(KEY_BASE_URL_SINCHEW_SUB)).commit();
            // The login URL array becomes a set, so duplicates collapse and order is not kept.
            Set<String> loginSet = new HashSet<>();
            for (int i = 0; i < sinChewURLObject.getJSONArray(KEY_BASE_URL_WEB_LOGIN_URL).length(); i++) {
                loginSet.add(sinChewURLObject.getJSONArray(KEY_BASE_URL_WEB_LOGIN_URL).getString(i));
            }
            sharedPreferences.edit().putStringSet(KEY_BASE_URL_WEB_LOGIN_URL, loginSet).commit();
            onSuccessInit.onSuccess();

        } catch (JSONException e) {
            e.printStackTrace();
            callbackFail.onFinishDownloadFail();
        }
    }

    /**
     * Getters return values as stored, with an empty default when a key was never saved.
     */
    public String getBaseURL() {
        return sharedPreferences.getString(KEY_BASE_URL, "");
    }
    public String getBaseURLStagging() {
        return sharedPreferences.getString(KEY_BASE_URL_STAGGING , "");
    }

    public String getCurrentURL() {
        return getCurrentURL(IS_STAGGING);
    }


    public String getCurrentURL(boolean isStagging) {
        return isStagging ? getBaseURLStagging() : getBaseURL();

    }
    /**
     * Joins the current base and the stored api path with nothing between them, so any slash must
     * be part of the stored values. The store and purchase getters work the same way.
     */
    public String getAPIURL(){
        return getCurrentURL(IS_STAGGING)+ sharedPreferences.getString(KEY_BASE_URL_API,"");
    }

    public String getBaseURLStore() {
        return getCurrentURL(IS_STAGGING)+sharedPreferences.getString(KEY_BASE_URL_STORE,"");
    }


    /**
     * Unlike the others, the download URL is returned as stored, without a base prefix.
     */
    public String getBaseDownloadURL() {
        return sharedPreferences.getString(KEY_BASE_URL_DOWNLOAD_URL,"");
    }

    public String getWebPurchaseURL() {
        return getCurrentURL(IS_STAGGING) + sharedPreferences.getString(KEY_BASE_URL_SINCHEW_SUB, "");
    }

    public Set<String> getWebLoginURL() {
        return  sharedPreferences.getStringSet(KEY_BASE_URL_WEB_LOGIN_URL, new HashSet<String>());
    }


}
