/*
 * Stores downloaded JSON text in SharedPreferences with a per-URL expiry. An index file holds the
 * set of URL-encoded keys that have been cached. Each key then gets its own preferences file
 * holding the data and an expiry time in epoch milliseconds. Reads go through getCacheData, which
 * returns the stored text only while the key is indexed and unexpired, and null otherwise.
 */
package com.cyvalor.jsonDownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheJsonSharePre {

    /**
     * Expiry lengths in minutes that callers pass to cacheCurrentData for each kind of feed; 60*6
     * is six hours.
     */
    public static final int BREAKING_NEWS_FEED_CACHE_MINUTE = 10;
    public static final int STORE_FEED_CACHE_MINUTE = 60*6;
    public static final int FLIPBOARD_FEED_CACHE_MINUTE = 60;
    public static final int FAVORITE_FEED_CACHE_MINUTE = 15;
    public static final int VIDEO_FEED_CACHE_MINUTE = 60;

    /**
     * Index preferences, opened from whichever context first calls getCacheJsonSP and reused for
     * later calls.
     */
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences getCacheJsonSP(Context context) {
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences("jsonCacheData", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static Set<String> getCacheList(Context context) {
        return getCacheJsonSP(context).getStringSet("cacheHashCodeList", new HashSet<String>());
    }

    public static boolean cacheRecordExists(Context context, String hashCode) {
        return getCacheList(context).contains(hashCode);
    }

    /**
     * Reads the "current" field of the cached object's "version" object. An absent or expired
     * entry, or a missing field, yields "0", and cached text that is not a JSON object throws.
     */
    public static String getCacheDataVersion(Context context, String url) throws JSONException {
        String data = getCacheData(context, url);
        String cacheVersion = "0";
        if (data != null) {
            JSONObject versionObject = new JSONObject(data).optJSONObject("version");
            if (versionObject != null) {
                cacheVersion = versionObject.optString("current", "0");
            }
        }
        return cacheVersion;
    }

    public static String getCacheData(Context context, String url) {
        try
        {
            // The URL-encoded URL is both the index key and the name of the entry's own
            // preferences file.
            String hashCode = URLEncoder.encode(url, "UTF-8");

            if (cacheRecordExists(context, hashCode)) {
                SharedPreferences tempsPreferences = context.getSharedPreferences(hashCode, Context.MODE_PRIVATE);
                // A missing expiry reads as 0, the epoch, which lies in the past, so such an entry
                // counts as expired.
                long expireTime = tempsPreferences.getLong("expireTime", 0);
                String cachedData = tempsPreferences.getString("data", "");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(expireTime);
                if (Calendar.getInstance().before(calendar)) { // data still available
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
                    Log.v("jsondownloader", "data cache expire on : " + sdf.format(calendar.getTime()));
                    return cachedData;
                } else {
                    Log.v("haha", "data cache already expire");
                }
            }

        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Reached when the key is not indexed, has expired, or encoding failed.
        return null;
    }

    public static void cacheCurrentData(Context context, String url, String result, int expiredInMinute) {

        try
        {
            String hashCode = URLEncoder.encode(url, "UTF-8");

            Set<String> tempCacheList = getCacheList(context);
            // Adding a key that is already present leaves the index unchanged, so re-caching a URL
            // only refreshes its entry.
            tempCacheList.add(hashCode);

            SharedPreferences sharedPreferences = getCacheJsonSP(context);
            // The index key is cleared and then written again with the grown set, and each step is
            // committed synchronously.
            sharedPreferences.edit().remove("cacheHashCodeList").commit();
            sharedPreferences.edit().putStringSet("cacheHashCodeList", tempCacheList).commit();

            SharedPreferences tempSharedPreferences = context.getSharedPreferences(hashCode, Context.MODE_PRIVATE);
            Calendar calendar = Calendar.getInstance();
            // Expiry is now plus the given minutes; with 10, a read 9 minutes later returns the
            // data and one 11 minutes later gets null.
            calendar.add(Calendar.MINUTE, expiredInMinute);
            tempSharedPreferences.edit().putLong("expireTime", calendar.getTimeInMillis()).commit();

            Log.v("haha", "cache Data from URL : " + hashCode);

            tempSharedPreferences.edit().putString("data", result).commit();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

    }

}
