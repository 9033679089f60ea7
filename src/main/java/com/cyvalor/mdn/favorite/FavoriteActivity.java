/*
 * Lists the user's favourite newspaper pages in a grid and opens a chosen one. Each resume
 * rebuilds the shared favObjects list. Online, it downloads the list, then wipes and refills the
 * local favorite table from it. Offline, it reads that table and merges in entries from the
 * separate offline store. Tapping an item either replays a search-result click or saves a
 * zero-based page index and tries to open the page in the viewer.
 */
package com.cyvalor.mdn.favorite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.database.FavoriteDB;
import com.cyvalor.mdn.database.OfflineFavoriteDB;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.FavoriteLots;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.setting.SettingWebViewActivity;
import com.cyvalor.mdn.store.ExpandableHeightGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity {
    /**
     * onActivityResult acts only on request code 1400, so results for this request reach the
     * superclass alone.
     */
    public static final int DELETE_FAVORITE_LOT_REQUEST = 1;

    LoginUser loginUser;
    /**
     * This list is shared with the adapter and is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    ArrayList<FavoriteLots> favObjects;
    FavoriteAdapter adapter;
    FavoriteDB favoriteDB;
    private boolean needRefresh = false;
    /**
     * Set only by onActivityResult when a search result asks for an automatic item click, and
     * cleared by the click handler after one use.
     */
    private Intent serachResultIntent;
    ExpandableHeightGridView expandableHeightGridView;
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes the grid reflect the current database or server state
        // each time the screen returns to the front.
        getFavoriteData();

    }



    @Override
    protected void onDestroy() {
        if (favoriteDB != null) {
            favoriteDB.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_activity);
        getActionBar().hide();
        initButton();

        favObjects = new ArrayList<>();
        adapter = new FavoriteAdapter(this, favObjects);

        createListView();
    }


    /**
     * Closes any database left open by the previous load before creating a new helper, then
     * empties the list so old entries are not duplicated.
     */
    private void getFavoriteData() {
        if (favoriteDB != null) {
            favoriteDB.close();
        }
        favoriteDB = new FavoriteDB(this);
        loginUser = new LoginUser(this);
        favObjects.clear();

        //load from the server when online, otherwise from the local db
        if (isNetworkAvailable()) {
            // The list stays empty until the download callback fills it, and the adapter is not
            // notified before then.
            getFavoriteList();

        }else {
            //get the favorite data from db

            Cursor cursor = favoriteDB.getAllBookByUser(loginUser.getUserID());

            // The empty-state view here depends only on whether a cursor came back, not on how
            // many rows it holds.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    favObjects.add(new FavoriteLots(cursor));
                }
                findViewById(R.id.favorite_no_item).setVisibility(View.GONE);

            } else {
                findViewById(R.id.favorite_no_item).setVisibility(View.VISIBLE);
            }

            if (cursor != null) {
                cursor.close();
            }
            favoriteDB.close();

            adapter.notifyDataSetChanged();
            // Offline entries are merged only in this branch, after the stored favorites are
            // already in the list, so duplicates can be detected.
            addOfflineFavorite();
        }


    }

    /**
     * Appends favorites saved while offline. An entry matching an existing one by both ID and page
     * is deleted from the offline store and skipped; any other entry is flagged offline and added.
     * For example, offline (A, page 3) against list (A, page 3) is removed, while offline (A, page
     * 4) is appended.
     */
    private void addOfflineFavorite() {
        //get offline favorites
        OfflineFavoriteDB favoriteDB = new OfflineFavoriteDB(this);
        Cursor favoriteCursor = favoriteDB.getAllBook();

        if (favoriteCursor != null) {
            while (favoriteCursor.moveToNext()) {
                boolean needAdd = true;

                FavoriteLots favoriteLots = new FavoriteLots(favoriteCursor);

                //check online favorite exists
                for (int i = 0; i < favObjects.size(); i++) {
                    if(favObjects.get(i).getID().equals(favoriteLots.getID())
                            && favObjects.get(i).getPage().equals(favoriteLots.getPage())) {
                        favoriteDB.deleteBook(favoriteLots.getID(), favoriteLots.getPage());
                        needAdd = false;
                    }

                }

                if(needAdd) {
                    favoriteLots.setOffline(true);
                    favObjects.add(favoriteLots);
                }
            }
            favoriteCursor.close();

            adapter.notifyDataSetChanged();
        }
        favoriteDB.close();
    }

    /**
     * Starts the favorites download on JsonDownloader's thread pool executor. The callback parses
     * the reply, refills favObjects and mirrors each entry into the local favorite table.
     */
    private void getFavoriteList() {
        JsonDownloader getFavoriteListDownloader = new JsonDownloader(this);
        getFavoriteListDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject jsonObject) {
                try {

                    // A missing state defaults to an empty string, so only an explicit fail value
                    // shows the empty view; any other value goes on to parse the result array.
                    String state = jsonObject.optString(FAVORITE_STATE, "");
                    if (state.equals(FAVORITE_STATE_FAIL)) {
                        findViewById(R.id.favorite_no_item).setVisibility(View.VISIBLE);
                    } else {

                        // getJSONArray throws JSONException when result is missing or not an
                        // array, so the catch leaves the list empty and the local table untouched.
                        JSONArray m_jArry = jsonObject.getJSONArray("result");

                        //clear the local favorites before refreshing them
                        favoriteDB.deleteAllBook();

                        if (m_jArry.length() > 0) {
                            //There is favorite object
                            findViewById(R.id.favorite_no_item).setVisibility(View.GONE);

                            for (int i = 0; i < m_jArry.length(); i++) {
                                JSONObject jo_inside = m_jArry.getJSONObject(i);

                                FavoriteLots lots = new FavoriteLots(jo_inside, loginUser.getUserID());
                                favObjects.add(lots);

                                // A separate FavoriteLots built from the same JSON goes to the
                                // database, so the object in the list is not the one handed to
                                // updateBook.
                                favoriteDB.updateBook(new FavoriteLots(jo_inside, loginUser.getUserID()), true, loginUser.getUserID());

                            }
                        } else {
                            findViewById(R.id.favorite_no_item).setVisibility(View.VISIBLE);
                        }


                        Log.v("haha", "adapter " + adapter.getCount());
                        adapter.notifyDataSetChanged();

                    }
                } catch (JSONException  e) {
                    e.printStackTrace();
                }
            }
        });

        URLHelp urlHelp = new URLHelp(this);
        LoginUser loginUser = new LoginUser(this);
        // String.format fills the user ID into the URL built from the store base address and the
        // favorite path resource.
        String favListURL = String.format(urlHelp.getBaseURLStore() + getString(R.string.url_get_favorite), loginUser.getUserID());
        getFavoriteListDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, favListURL);
    }

    /**
     * This value is used both as the shared preferences file name and as the key inside it for the
     * saved page index.
     */
    public static final String FAVORITE_PAGE_INDEX_KEY = "favPage";
    public static final String FAVORITE_STATE = "state";
    public static final String FAVORITE_STATE_FAIL = "fail";



    private void initButton() {
        View.OnClickListener finishActivity = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FavoriteActivity.this, FavoriteDeleteActivity.class), DELETE_FAVORITE_LOT_REQUEST);
            }
        };

        findViewById(R.id.backImg).setOnClickListener(finishActivity);
        findViewById(R.id.favorite_return).setOnClickListener(finishActivity);
        findViewById(R.id.delete_book).setOnClickListener(deleteClick);
    }

    private void createListView() {
        expandableHeightGridView = (ExpandableHeightGridView) findViewById(R.id.store_edition_gridView);
        expandableHeightGridView.setAdapter(adapter);

        // Only openPDF does anything here, setting needRefresh. The click handler below uses this
        // object's onItemClick and openMuPDF methods.
        final ExpandableHeightGridView.NewsPaperGridViewEventCallBack callBack = expandableHeightGridView.new NewsPaperGridViewEventCallBack(){

            @Override
            public void openPDF(Lots book, View view) {
                needRefresh = true;
            }

            @Override
            public void purchasePDF(Lots book, View view) {

            }

            @Override
            public void startDownloadPDF(Lots book, View view) {

            }

            @Override
            public void DownloadingPDF(Lots book, View view) {

            }

            @Override
            public void cancelDownloadPDF(Lots book, View view) {

            }
        };

        expandableHeightGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A pending search-result intent routes this one click through the callback and is
                // then cleared, so later taps take the normal path.
                if (serachResultIntent != null) {
                    callBack.onItemClick(parent, view, position, id);
                    serachResultIntent = null;

                } else {
                    Intent intent = new Intent(FavoriteActivity.this, SettingWebViewActivity.class);

                    URLHelp urlHelp = new URLHelp(FavoriteActivity.this);

                    String url = ((FavoriteAdapter) parent.getAdapter()).getItem(position).getThumbnailURL(false, urlHelp.getBaseDownloadURL());
                    String magID = ((FavoriteAdapter) parent.getAdapter()).getItem(position).getID();
                    String date = ((FavoriteAdapter) parent.getAdapter()).getItem(position).getReleaseDate();
                    String section = ((FavoriteAdapter) parent.getAdapter()).getItem(position).getTitle();
                    String page = ((FavoriteAdapter) parent.getAdapter()).getItem(position).getPage();
                    String title = String.format(getString(R.string.favorite_page), section, date, page);
                    boolean isSub = true;
                    intent.putExtra("webview", url);
                    intent.putExtra("title", title);
                    intent.putExtra("date", date);
                    intent.putExtra("sub", isSub);
                    intent.putExtra("mag_id", magID);
                    SharedPreferences s = getSharedPreferences(FAVORITE_PAGE_INDEX_KEY, 0);
                    // The page string is saved zero-based, so page "3" is written as 2. A
                    // non-numeric page makes Integer.valueOf throw NumberFormatException.
                    s.edit().putInt(FAVORITE_PAGE_INDEX_KEY, Integer.valueOf(page) - 1).commit();
                    Log.v("haha", String.valueOf(s.getInt(FAVORITE_PAGE_INDEX_KEY, -1)));

                   // If openMuPDF returns false, the built intent goes back to the caller as
                   // RESULT_OK and this screen closes.
                   if(!callBack.openMuPDF(adapter.getItem(position), true, false)){
                       setResult(RESULT_OK, intent);
                        finish();
                    }
                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so this branch expects a non-null intent alongside
        // RESULT_OK.
        if(requestCode == 1400 && resultCode == RESULT_OK) {
            //check if auto click item
            if (data.hasExtra("action")) {
                Log.v("HAHAHA", "RUN 1");
                serachResultIntent = data;
                autoClickOnSearchResultItem(expandableHeightGridView, adapter);

            } else {
                Log.v("HAHAHA", "RUN 2");
                // With no action extra, the result is forwarded unchanged to whoever started this
                // activity.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }


    /**
     * Clicks the first item whose ID equals the mag_id extra, passing the grid child at the same
     * index. When nothing matches, no click happens.
     */
    private void autoClickOnSearchResultItem(ExpandableHeightGridView gridviewTemp, FavoriteAdapter adapter) {
        if (serachResultIntent != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                boolean isIDFound = adapter.getItem(i).getID().equals((serachResultIntent.getStringExtra("mag_id")));
                if (isIDFound) {
                    gridviewTemp.performItemClick(gridviewTemp.getChildAt(i), i, adapter.getItemId(i));
                    break;
                }
            }
        }
    }

    /**
     * Reads the fav.json asset as UTF-8 in a single read sized by available(), and returns null if
     * the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is =  this.getAssets().open("fav.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

}
