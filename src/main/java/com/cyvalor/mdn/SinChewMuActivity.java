/*
 * Extends the PDF reader with ads, page favorites, sharing, per-page analytics and cache cleanup.
 * onCreate opens the favorite tables and shows a one-time ad dialog. Each page change goes through
 * updatePageNumView, which refreshes the favorite icon and stores the 1-based page in pageNumber;
 * adsBanner then targets a banner at that page. A page counts as favorited when offlineFavoriteDB
 * or favoriteDB holds a row for the intent's bookID and page; favPage toggles that locally when
 * offline and through the server when online. sharePage fetches a link and image, downloads the
 * image and hands both to ShareHelper, and onDestroy empties the internal cache.
 */
package com.cyvalor.mdn;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFActivity;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.cyvalor.mdn.advertisement.AdDialog;
import com.cyvalor.mdn.database.FavoriteDB;
import com.cyvalor.mdn.database.OfflineFavoriteDB;
import com.cyvalor.mdn.database.OfflineRemoveFavoriteDB;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.Lots;
import com.google.android.gms.ads.AdListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SinChewMuActivity extends MuPDFActivity {


    private final int MAIN_LAYOUT_VIEW_ID = R.layout.drawer_breaking_news_layout;
    /**
     * 1-based number of the page on screen. initButton sets it and adsBanner reads it to build the
     * banner's targeting key.
     */
    private int pageNumber;

    /**
     * Keys and expected value in the server's JSON reply to favorite add and remove requests. The
     * state match ignores case.
     */
    public static String ADD_FAVORITE_STATE_KEY = "state";
    public static String ADD_FAVORITE_STATE_SUCCESS = "Success";
    public static String ADD_FAVORITE_MESSAGE_KEY = "message";
    /**
     * Tables keyed by book id and page. A row in offlineFavoriteDB or favoriteDB marks the page as
     * favorited, and offlineRemoveFavoriteDB records removals made while offline, together with
     * the user id.
     */
    OfflineFavoriteDB offlineFavoriteDB;
    OfflineRemoveFavoriteDB offlineRemoveFavoriteDB;
    FavoriteDB favoriteDB;

    SharedPreferences sharedPreferences;

    private int mOrientation;


    @SuppressLint("StringFormatMatches")
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Holds the doNotShow flag. Once the user picks the never-again button in
        // NoticeUserFavNotSycnToServer, offline favorites show a short toast instead of that
        // dialog.
        sharedPreferences=getSharedPreferences("NotShowAlert", MODE_PRIVATE);
        offlineFavoriteDB = new OfflineFavoriteDB(this);
        favoriteDB = new FavoriteDB(this);
        offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(this);


        mOrientation = getResources().getConfiguration().orientation;

        // An empty dialog status means the ad dialog has not been shown yet. Storing "false"
        // afterwards keeps this block from running again while the stored status stays non-empty.
        if (LocaleHelper.getDialogStatus(SinChewMuActivity.this).isEmpty() || LocaleHelper.getDialogStatus(SinChewMuActivity.this) == null) {
            // Tablets are told apart only by the xlarge size class, so large but not xlarge
            // screens are targeted as phone.
            if (!isXLargeScreen(getApplicationContext())) {
                popupDialog("phone");
            } else {
                popupDialog("tablet");
            }
            LocaleHelper.putDialogStatus(getApplicationContext(), "false");
        }
    }


    /**
     * Repeats onCreate's status check, so it shows nothing once the status has been set. The
     * device type goes to the ad as the epaperpdf targeting value.
     */
    public void popupDialog(String type) {
        if (LocaleHelper.getDialogStatus(SinChewMuActivity.this).isEmpty() || LocaleHelper.getDialogStatus(SinChewMuActivity.this) == null) {
            AdDialog adDialog = new AdDialog(this, this.getString(R.string.aduid_dialog));
            adDialog.setCustomTargeting("epaperpdf", type);
            adDialog.setDeferPopup(false);
            adDialog.show();

        }
    }

    /**
     * Rebuilds the banner from scratch on each call. The container is emptied first so the
     * previous page's banner is dropped, then a new one is added and loaded. Both the close button
     * and a failed load remove the banner and hide the container, so no blank space stays.
     */
    public void adsBanner(String type) {
        final LinearLayout adBannerLinearLayout = (LinearLayout) findViewById(R.id.ad_banner);
        adBannerLinearLayout.removeAllViews();
        adBannerLinearLayout.setVisibility(View.VISIBLE);
        final AdBanner adBanner = new AdBanner(SinChewMuActivity.this);
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adBannerLinearLayout.removeView(adBanner);
                adBannerLinearLayout.setVisibility(View.GONE);
            }
        });
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adBannerLinearLayout.removeView(adBanner);
                adBannerLinearLayout.setVisibility(View.GONE);
            }
        });
        adBanner.setAdUnitId(this.getString(R.string.aduid_smartbanner));
        /**
         *  1. Smart Banner
         *          epaperpdfpage+page_no
         */

        if (BaseActivity.getDeviceLayoutType(this) == 0) {
                // The key carries the page, so page 5 on a phone sends epaperpdfpage5 = phone.
                // pageNumber must already have been set by initButton.
                adBanner.setCustomTargeting("epaperpdfpage" + pageNumber, type);
        } else {
            adBanner.setCustomTargeting("epaperpdfpage" + pageNumber, type);
        }
        adBanner.setCloseable(true);
        adBannerLinearLayout.addView(adBanner);
        adBanner.loadAd();
    }


    /**
     * Masks the size bits out of screenLayout. Only the xlarge class reaches
     * SCREENLAYOUT_SIZE_XLARGE, the highest size constant.
     */
    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }


    /**
     * Toggles the favorite state of pageFav for the intent's bookID. Both cursors are opened
     * before branching and closed at the end on every path. Offline changes stay on the device,
     * while online ones change the local tables only after the server replies with a success
     * state.
     */
    @Override
    public void favPage(final int pageFav) {
        super.favPage(pageFav);
        LoginUser user = new LoginUser(this);
        final Cursor offlineCursor = offlineFavoriteDB.getBook(this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav));
        final Cursor favoriteCursor = favoriteDB.getBook(this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav));
        if (!isNetworkAvailable()) {

            // Not in either table, so this is an add. The page is stored with the user id, and any
            // pending offline removal for the same page is cancelled so it is not both added and
            // removed.
            if (offlineCursor.getCount() == 0 && favoriteCursor.getCount() == 0) {
                offlineFavoriteDB.updateBook(this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav), user.getUserID());
                offlineRemoveFavoriteDB.deleteBook(this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav));
                // Once the user has opted out of the notice, only a toast says the favorite is
                // saved but not synced.
                if(sharedPreferences.getBoolean("doNotShow", false)){
                    Toast.makeText(SinChewMuActivity.this, this.getString(R.string.sinchew_collection_success_not_synced), Toast.LENGTH_SHORT).show();
                }else {
                    NoticeUserFavNotSycnToServer();
                }

                ((ImageButton) findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon2);
            } else {
                // The removal is queued for the server, since a page added online is kept only in
                // offlineFavoriteDB.
                offlineRemoveFavoriteDB.updateBook(this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav), user.getUserID());
                // Dropped from both tables so initButton shows the empty bookmark for this page.
                offlineFavoriteDB.deleteBook(this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav));
                favoriteDB.deleteBook(this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav));
                Toast.makeText(SinChewMuActivity.this, this.getString(R.string.sinchew_remove_fav), Toast.LENGTH_SHORT).show();
                ((ImageButton) findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon);
            }

        } else {
            JsonDownloader addToFavDownloader = new JsonDownloader(SinChewMuActivity.this);
            URLHelp urlHelp=new URLHelp(this);
            String favURL;
            if (offlineCursor.getCount() == 0 && favoriteCursor.getCount() == 0) {
                // An English locale keeps the formatted numbers in ASCII digits whatever the
                // device language, so the URL does not change with it. The template is filled with
                // book id, user id and page, in that order.
                Locale locale=new Locale("en");
                favURL = String.format(locale,urlHelp.getAPIURL() +this.getString(R.string.url_add_favorite), this.getIntent().getStringExtra("bookID"),
                        user.getUserID(), pageFav
                );
                addToFavDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
                    @Override
                    public void onFinishDownload(JSONObject jsonObject) {

                        try {
                            // The reply's message is shown, and the page is stored only when the
                            // state is a success. A reply with no "message" key ends in the catch,
                            // and nothing is stored.
                            String message = jsonObject.getString(ADD_FAVORITE_MESSAGE_KEY);

                            Toast.makeText(SinChewMuActivity.this, message, Toast.LENGTH_SHORT).show();
                            // optString does not throw when state is missing. The comparison then
                            // fails, so such a reply shows its message but stores nothing.
                            if (ADD_FAVORITE_STATE_SUCCESS.equalsIgnoreCase(jsonObject.optString(ADD_FAVORITE_STATE_KEY))) {
                                LoginUser user = new LoginUser(SinChewMuActivity.this);
                                offlineFavoriteDB.updateBook(SinChewMuActivity.this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav), user.getUserID());
                                ((ImageButton) SinChewMuActivity.this.findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Locale locale=new Locale("en");
                // Same template filling as the add request, but with the remove endpoint. The
                // local rows are deleted only after a success reply, so a failed request leaves
                // the page favorited.
                favURL = String.format(locale,urlHelp.getAPIURL() +this.getString(R.string.url_del_favorite), this.getIntent().getStringExtra("bookID"),
                        user.getUserID(), pageFav
                );
                addToFavDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
                    @Override
                    public void onFinishDownload(JSONObject jsonObject) {

                        try {
                            String message = jsonObject.getString(ADD_FAVORITE_MESSAGE_KEY);
                            Toast.makeText(SinChewMuActivity.this, message, Toast.LENGTH_SHORT).show();
                            if (ADD_FAVORITE_STATE_SUCCESS.equalsIgnoreCase(jsonObject.optString(ADD_FAVORITE_STATE_KEY))) {
                                // remove the page from the offline and local favorites
                                offlineFavoriteDB.deleteBook(SinChewMuActivity.this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav));
                                favoriteDB.deleteBook(SinChewMuActivity.this.getIntent().getStringExtra("bookID"), String.valueOf(pageFav));
                                ((ImageButton) SinChewMuActivity.this.findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Requests on the serial executor run one at a time, in the order they were sent. The
            // add-or-remove choice was already made from the local tables before sending.
            addToFavDownloader.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, favURL);
        }
        // The request is only queued at this point, and the callbacks never read these cursors, so
        // closing them here is enough.
        offlineCursor.close();
        favoriteCursor.close();
    }

    /**
     * Shown after an offline add. The positive button stores doNotShow with commit, which writes
     * synchronously. The negative button only closes the dialog, so the notice returns on the next
     * offline add.
     */
    private void NoticeUserFavNotSycnToServer() {
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(this);
        alBuilder.setMessage(this.getString(R.string.sinchew_collection_success_not_connected));
        alBuilder.setPositiveButton(this.getString(R.string.sinchew_no_longer), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sharedPreferences.edit().putBoolean("doNotShow", true).commit();
            }
        });
        alBuilder.setNegativeButton(this.getString(R.string.ok), null);
        alBuilder.show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Fills the mainShareAPI extra with book id and page under an English locale. The reply must
     * carry webapp and img; if either is missing, the JSONException is only logged and nothing is
     * shared or shown. The image is saved in the external cache directory. On success, ShareHelper
     * gets a subject built from the bookInfo title and release date, a body with the webapp link
     * plus fixed app text, and the file's URI.
     */
    @Override
    public void sharePage(int pageShare) {
        super.sharePage(pageShare);
        Locale locale = new Locale("en");
        final String urlShareAPI = String.format(locale, this.getIntent().getStringExtra("mainShareAPI"), this.getIntent().getStringExtra("bookID"), pageShare
        );
        Log.d("Share Url new ", urlShareAPI);

        JsonDownloader shareLink = new JsonDownloader(SinChewMuActivity.this);
        shareLink.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject jsonObject) {
                AsyncHttpClient sAsyncHttpClient = new AsyncHttpClient();
                try {
                    final String webappURL = jsonObject.getString("webapp");
                    String imageURL = jsonObject.getString("img");
                    sAsyncHttpClient.get(imageURL, new FileAsyncHttpResponseHandler(SinChewMuActivity.this.getExternalCacheDir()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Lots lots = new Lots(SinChewMuActivity.this.getIntent().getBundleExtra("bookInfo"));
                            ShareHelper shareHelper = new ShareHelper(SinChewMuActivity.this,
                                    "Myanmar Digital News" + " : " + lots.getTitle() + " " + lots.getReleaseDate(), webappURL + "\n\n" + "Read Myanmar Digital News E-Paper Online : \nhttp://www.epaper.example/read" + "\nDownload Myanmar Digital News Android App :" + "\n" + "https://play.google.com/store/apps/details?id=com.cyvalor.mdn", Uri.fromFile(file));
                            shareHelper.share();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            // Only a failed image download shows the sharing-failed toast.
                            Toast.makeText(SinChewMuActivity.this, SinChewMuActivity.this.getString(R.string.sinchew_sharing_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        shareLink.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, urlShareAPI);


    }

    /**
     * The tables are created in onCreate after super.onCreate returns. Any page update arriving
     * before then stops here, leaving the icon and banner untouched.
     */
    @Override
    public void updatePageNumView(int index) {
        super.updatePageNumView(index);
        if (offlineFavoriteDB == null || favoriteDB == null) {
            return;
        }
        // initButton must come first because it sets pageNumber, which adsBanner reads for its
        // targeting key.
        initButton(index);
        if (!isXLargeScreen(getApplicationContext())) {
            adsBanner("phone");

        } else {
            adsBanner("tablet");
        }



    }

    /**
     * index is zero-based, and the tables and analytics use index + 1, so index 0 is looked up as
     * page "1". Only category ids "2", "3" and "4" send a screen name, made of the analytics
     * prefix, a per-paper label and the page. Other categories are only logged.
     */
    private void initButton(int index) {
        Cursor offlineCursor = offlineFavoriteDB.getBook(this.getIntent().getStringExtra("bookID"), String.valueOf(index + 1));
        Cursor favoriteCursor = favoriteDB.getBook(this.getIntent().getStringExtra("bookID"), String.valueOf(index + 1));
        Lots lots = new Lots(this.getIntent().getBundleExtra("bookInfo"));
        pageNumber = index + 1;
        /**
         * 2. Analytics screen name per newspaper category and page
         */
        if (lots.getLotCatogoryID().equals("2")) {
            AppUtlity.analyticsScreenName(getApplication(), this.getString(R.string.analytics_epaper) + "_MyanmarAlinn_" + pageNumber);
        } else if (lots.getLotCatogoryID().equals("3")) {
            AppUtlity.analyticsScreenName(getApplication(), this.getString(R.string.analytics_epaper) + "_TheMirror_" + pageNumber);
        } else if (lots.getLotCatogoryID().equals("4")) {
            AppUtlity.analyticsScreenName(getApplication(), this.getString(R.string.analytics_epaper) + "_GlobalLight_" + pageNumber);
        }
        Log.v("Analytics  .... ", this.getString(R.string.analytics_epaper) + "_" + lots.getID() + " ... " + lots.getLotCatogoryID() + "_" + pageNumber);

        // The button may be missing from the layout, so the icon is set only when it exists. It
        // shows the empty bookmark if neither table holds the page and the filled one otherwise.
        if (((ImageButton) findViewById(R.id.favButton)) != null) {
            if (offlineCursor.getCount() == 0 && favoriteCursor.getCount() == 0) {
                ((ImageButton) findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon);
            } else {
                ((ImageButton) findViewById(R.id.favButton)).setImageResource(R.drawable.bookmark_icon2);
            }
        }
        offlineCursor.close();
        favoriteCursor.close();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        trimCache(this);
    }


    /**
     * Deletes the whole cache directory, itself included. Any exception is swallowed, so a partial
     * clean is not reported.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, removing children before their directory. The first child that cannot
     * be deleted stops the walk and returns false, leaving the rest in place. A plain file skips
     * the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


}
