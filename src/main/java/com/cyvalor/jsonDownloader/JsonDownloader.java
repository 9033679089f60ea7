/*
 * Fetches a JSON document on a background thread, optionally through the preference-backed cache,
 * and hands the result to caller-supplied callbacks on the UI thread. doInBackground chooses among
 * cached data, an offline marker, or a GET request that sends the cached version. If the server
 * answers "Same version." the cached copy is reused; otherwise the fresh response is cached.
 * Failures come back as JSON objects carrying marker keys, or as null, and onPostExecute turns
 * them into the failure callback or an alert dialog. While the work runs, a progress dialog is
 * shown if the context is an Activity.
 */
package com.cyvalor.jsonDownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvalor.mdn.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonDownloader extends AsyncTask<String, Void, JSONObject> {

    private Context context;
    /**
     * needCacheData turns caching on. checkOnlineVersionBeforeDownload makes even an unexpired
     * cache entry wait for a server version check. forceUpdate skips the cache-first read and
     * sends version 0.
     */
    private boolean needCacheData, checkOnlineVersionBeforeDownload, forceUpdate;
    /**
     * Minutes a fresh response stays valid in the cache.
     */
    private int cacheInMinute;
    /**
     * Must be set before execute whenever a successful result can arrive, because onPostExecute
     * calls it without a null check.
     */
    private JsonCallback resultCallback = null;
    private JsonCallbackFail resultCallbackFail = null;

    /**
     * No caching, no version check and no forced update.
     */
    public JsonDownloader(Context context) {
        this.context = context;
        setCacheData(false, false, false, 0);
    }

    public JsonDownloader(Context context, boolean cacheData, boolean checkOnlineVersionBeforeDownload, int cacheInMinute) {
        this.context = context;
        setCacheData(cacheData, checkOnlineVersionBeforeDownload, false, cacheInMinute);
    }

    public JsonDownloader(Context context, boolean cacheData, boolean checkOnlineVersionBeforeDownload, boolean forceUpdate, int cacheInMinute) {
        this.context = context;
        setCacheData(cacheData, checkOnlineVersionBeforeDownload, forceUpdate, cacheInMinute);
    }

    private void setCacheData(boolean cacheData, boolean checkOnlineVersionBeforeDownload, boolean forceUpdate, int cacheInMinute) {
        this.needCacheData = cacheData;
        this.checkOnlineVersionBeforeDownload = checkOnlineVersionBeforeDownload;
        this.cacheInMinute = cacheInMinute;
        this.forceUpdate = forceUpdate;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        DismissDialog();
        if (result != null) {
            try {
                // A result carrying this marker comes from doInBackground's offline branch, and
                // only the value "no_connection" is acted on.
                if (result.has("androidConnectionError")) {
                    if (result.getString("androidConnectionError").equalsIgnoreCase("no_connection")) {
                        if (resultCallbackFail != null) {
                            resultCallbackFail.onFinishDownloadFail();
                        } else {
                            showNoConnectionDialog(context);
                        }
                    }
                } else if (result.has("fileNotFile")) {
                    if (resultCallbackFail != null) {
                        resultCallbackFail.onFinishDownloadFail();
                    } else {
                        showFileNotFoundInServer(context, result.getString("url"));
                    }
                } else {
                    Log.v("select user json result :", result.toString());
                    resultCallback.onFinishDownload(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Json downloader get result fail", "");
            if (resultCallbackFail != null) {
                resultCallbackFail.onFinishDownloadFail();
            }
        }
    }


    public void setResultCallback(JsonCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setResultCallbackFail(JsonCallbackFail resultCallback) {
        this.resultCallbackFail = resultCallback;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // doInBackground runs off the UI thread, so the progress dialog is posted to the activity;
        // a context that is not an Activity gets no dialog.
        if (context instanceof Activity) {
            Activity parentActivity = (Activity) context;
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowDialog();
                }
            });
        }

        JSONObject jsonResult = null;

        // The cache-first read happens only when caching is on, no version check is wanted and no
        // update is forced. An unexpired entry is then returned without any network access. For
        // example, with caching on and both other flags false, a URL cached 5 minutes ago for 10
        // minutes is served from storage.
        if ((!checkOnlineVersionBeforeDownload && needCacheData) && !forceUpdate) {
            String data = CacheJsonSharePre.getCacheData(context, params[0]);
            if (data != null) {
                try {
                    return new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!isNetworkAvailable()) {
            // When offline, any unexpired cached copy is returned, even if version checking or
            // forced update is on.
            if (needCacheData) {
                String data = CacheJsonSharePre.getCacheData(context, params[0]);
                if (data != null) {
                    try {
                        return new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When offline with nothing usable in the cache, the result becomes a marker object
            // for onPostExecute.
            jsonResult = new JSONObject();

            try {
                jsonResult.put("androidConnectionError", "no_connection");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else  {

            HttpURLConnection conn = null;
            try {
                String urlRequest = params[0];
                //get the current version on cache;
                String cacheURLVersion;
                if (forceUpdate) {
                    cacheURLVersion = "0";
                } else {
                    // Reads the version stored in the cached copy; an expired or absent entry
                    // gives "0".
                    cacheURLVersion = CacheJsonSharePre.getCacheDataVersion(context, params[0]);
                }

                // The version is added either as a new query or as an extra parameter, so "feed"
                // becomes "feed?version=3" and "feed?id=2" becomes "feed?id=2&version=3". The
                // cache itself stays keyed by the URL without this parameter.
                if (needCacheData && !urlRequest.contains("?")) {
                    urlRequest = urlRequest + "?version=" + cacheURLVersion;
                } else if (needCacheData) {
                    urlRequest = urlRequest + "&version=" + cacheURLVersion;
                }
                Log.v("current JsonDownloader URL: ", urlRequest);
                URL url = new URL(urlRequest);
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read timeouts are 60 seconds, and exceeding either is
                // handled by the SocketTimeoutException branch.
                conn.setReadTimeout(60 * 1000);
                conn.setConnectTimeout(60 * 1000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream stream = conn.getInputStream();
                // If the body is not JSON this is null. The optString call below then throws, and
                // the catch-all below turns that into a null result.
                try {
                    jsonResult = inputStreamToJsonObject(stream);
                } finally {
                    stream.close();
                }
                String dataResult = jsonResult.optString("result", "");
                // This reply means the cached version is current, so the cached copy replaces it;
                // if that copy has since expired, the server's reply is returned as is.
                if (dataResult.equals("Same version.")) {
                    String data = CacheJsonSharePre.getCacheData(context, params[0]);
                    if (data != null) {
                        try {
                            jsonResult = new JSONObject(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (needCacheData) {
                        // Any other reply is stored under the unversioned URL, replacing the
                        // earlier entry and its expiry.
                        CacheJsonSharePre.cacheCurrentData(context, params[0], jsonResult.toString(), cacheInMinute);
                    }
                }
            } catch (final FileNotFoundException exception) {
                /*
                   *  java.io.FileNotFoundException is thrown by HttpURLConnection
                   *  when the server answers with http 404-not found
                   */
                exception.printStackTrace();
                //return the json with fileNotFile inside
                JSONObject jsonRequestFail = new JSONObject();
                try {
                    jsonRequestFail.put("fileNotFile", "fileNotFile");
                    jsonRequestFail.put("url", params[0]);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                jsonResult = jsonRequestFail;

            } catch (SocketTimeoutException|UnknownHostException socketTimeOut) {
                socketTimeOut.printStackTrace();
                Log.v("TIME OUT", "INTERNET ISSUE");
                // The timeout dialog is shown only through an Activity and only when no failure
                // callback is set.
                if (context instanceof Activity) {
                    Activity parentActivity = (Activity) context;
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onPostExecute calls resultCallbackFail for the null result below
                            if (resultCallbackFail == null) {
                                createDialog(context.getString(R.string.message_SocketTimeout_title), context.getString(R.string.message_socket_message));
                            }
                        }
                    });
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("RETURN NULL", "LINK ERROR");
                return null;
            } finally {
                // Runs on every exit path, including the early returns above.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return jsonResult;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Progress dialog shown by ShowDialog and closed by DismissDialog; it is separate from the
     * local builder of the same name in createDialog.
     */
    private ProgressDialog dialogtestDialog;

    protected void createDialog(String title, String message) {
        AlertDialog.Builder dialogtestDialog = new AlertDialog.Builder(this.context);
        dialogtestDialog.setTitle(title);
        dialogtestDialog.setMessage(message);
        dialogtestDialog.setCancelable(false);
        dialogtestDialog.setInverseBackgroundForced(false);
        dialogtestDialog.setPositiveButton(R.string.dialog_ok, null);
        dialogtestDialog.show();
    }

    /**
     * Casts the context to Activity, so it is only called when the context is one, and the dialog
     * is skipped if that activity is finishing.
     */
    protected void ShowDialog() {
        if (this.context != null) {
            dialogtestDialog = new ProgressDialog(this.context);
            dialogtestDialog.setMessage(context.getText(R.string.feed_loading));
            dialogtestDialog.setCancelable(false);
            dialogtestDialog.setInverseBackgroundForced(false);
            if (!((Activity) context).isFinishing()) {
                dialogtestDialog.show();
            }
        }
    }

    /**
     *
     * dismiss current dialog if it active.
     */
    protected void DismissDialog() {
        if (this.context != null) {
            if (dialogtestDialog != null && dialogtestDialog.isShowing()) {
                dialogtestDialog.dismiss();
            }
        }
    }

    /**
     * Reads the whole body as UTF-8, joining lines without separators. A top-level object is
     * returned as an object and a top-level array is wrapped under "result"; any other top-level
     * value gives null.
     */
    protected JSONObject inputStreamToJsonObject(InputStream in) {
        JSONObject studentsObj = null;
        try {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }
            String data = responseStrBuilder.toString();
            Object json = new JSONTokener(data).nextValue();
            studentsObj = null;
            if (json instanceof JSONObject) {
                studentsObj = new JSONObject(json.toString());
            } else if (json instanceof JSONArray) {
                studentsObj = new JSONObject();
                studentsObj.put("result", json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentsObj;
    }

    /**
     * Alert with a single OK button that dismisses it, with its title and message taken from
     * string resources.
     */
    protected void showNoConnectionDialog(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.dialog_error_title);
        alertDialog.setMessage(context.getString(R.string.dialog_error_message));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    protected void showFileNotFoundInServer(Context context, String URL) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(R.string.dialog_error_title);
        alertDialog.setMessage(context.getString(R.string.dialog_server_file_not_found_message));

        Log.e("file not found in server : ", URL);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public interface JsonCallback {
        void onFinishDownload(JSONObject result);
    }

    public interface JsonCallbackFail {
        void onFinishDownloadFail();
    }

    /**
     * Redeclares the same method as JsonCallback, so implementers supply a single
     * onFinishDownload.
     */
    public interface LoginJsonCallback extends JsonCallback{
        void onFinishDownload(JSONObject result);
    }
}
