/*
 * Fetches the store catalogue JSON for the date held in StoreMainFragmentContainer.selectDate and
 * turns it into a linked graph of lots, lot categories, sections, editions and main catalogues. It
 * then renders up to four grid sections (night nation, night local, day nation, day local) into
 * one container. Broadcast receivers registered in onStart and removed in onStop keep that grid
 * current: they update per-book progress, redraw a book when its download finishes, reload on
 * login or refresh, and run the spinner's bulk actions. Tapping a lot that needs buying starts a
 * token lookup, which leads either to spending a token or to opening PurchaseDialog for the
 * selected date. editionObject, lots and gridViewLayoutContainer are shared by these paths and
 * stay null until the first successful download.
 */
package com.cyvalor.mdn.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.database.DownloadAllBySectionSetting;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.downloadModule.EditionCategorySettingsHelper;
import com.cyvalor.mdn.downloadModule.GET;
import com.cyvalor.mdn.downloadModule.LotCategorySettingsHelper;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.EditionObject;
import com.cyvalor.mdn.newspaper.LotCategory;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.newspaper.MainCatolog;
import com.cyvalor.mdn.newspaper.SectionCatogory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment-constructor warning is suppressed because the class also has a constructor
 * taking an Intent. Implementing both JsonDownloader callbacks makes the fragment the receiver of
 * every store download: success goes to onFinishDownload and failure goes to onFinishDownloadFail.
 */
@SuppressLint("ValidFragment")
public class StoreFragment extends Fragment implements JsonDownloader.JsonCallback, JsonDownloader.JsonCallbackFail {
    /**
     * Request code used when PurchaseDialog is started from choosePaymentMenthod; onActivityResult
     * compares against it.
     */
    public static final int PURCHASE_CALL_BACK = 1000;
    public static final int SEARCH_BOOK_RESULT_CODE = 1100;
    /**
     * Request code used when LibDeleteListActivity is started from the spinner's delete action; a
     * RESULT_OK under this code makes every grid adapter re-notify.
     */
    public static final int DELETE_BOOK_RESULT_CODE = 1500;
    private final int STORE_LAYOUT = R.layout.store_layout;
    private final int GRID_VIEW_LAYOUT_CONTAINER_ID = R.id.store_edition_layout_container;
    /**
     * onCreateView restores isStore from the saved bundle under this key and falls back to true
     * when the key is absent.
     */
    public final String IS_STORE_BUNDLE_KEY = "isStore";
    /**
     * True means store mode: every edition of the requested nation type is listed. False means
     * library mode: only editions whose getEditionSubKey is true are listed. The flag also changes
     * the empty-state text and is handed to each StoreGridViewAdapter.
     */
    public boolean isStore;
    private View rootView;
    private JsonDownloader jsonDownloader;
    /**
     * Found again and emptied on every initGridViewContainer call; the receivers and loop helpers
     * check it for null because it is unset until the first build.
     */
    private LinearLayout gridViewLayoutContainer;
    /**
     * editionObject, sections and lots are replaced with fresh lists at the start of each
     * onFinishDownload, so they always reflect the latest parsed response.
     */
    private ArrayList<EditionObject> editionObject;
    private ArrayList<SectionCatogory> sections;
    private ArrayList<Lots> lots;
    private XmlDownloader aDownloader;
    private DownloadedBookDB db;
    /**
     * Handed to every grid's initSelfTouch when the grid is created and again after a finished
     * download redraws it.
     */
    public GestureDetector detector;
    private StoreFragmentPagerAdapter storeAndLib;
    private Button lib;
    private Button store;
    /**
     * Search result intent whose "mag_id" extra names the lot to open automatically. It is set to
     * null after the first match so that later rebuilds do not click again.
     */
    public Intent searchData;
    /**
     * Cast from getActivity in onCreateView; used as the adapter's context and for the debug-mode
     * check.
     */
    private MainActivity baseActivity;
    private JsonDownloader requestDownloadAccess;

    /**
     * Dispatches on the "keyAction" extra of the spinner broadcast: "downloadAll" asks for
     * confirmation, "downloadSection" opens the section picker, and "deleteAction" opens the
     * delete list. Other values do nothing.
     */
    private BroadcastReceiver spinnerOnSelectUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getStringExtra("keyAction")) {
                case "downloadAll":
                    createConformDownloadAllDialog();
                    break;
                case "downloadSection":
                    createSelectSectionListDialog();
                    break;
                case "deleteAction":
                    // Started through the host activity with DELETE_BOOK_RESULT_CODE, so the
                    // result is delivered to the activity under that code.
                    Intent deleteList = new Intent(getActivity(), LibDeleteListActivity.class);
                    getActivity().startActivityForResult(deleteList, DELETE_BOOK_RESULT_CODE);
            }
        }
    };
    /**
     * Shows the percentage reported for one book in the progress text of the matching grid cell.
     */
    private BroadcastReceiver downloadProgressUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The container is null before the first grid build, so broadcasts that arrive earlier
            // are dropped.
            if (gridViewLayoutContainer != null && intent != null) {
                getInnerView(gridViewLayoutContainer, intent);
            }
        }

        // Each section template is a RelativeLayout wrapping its grid, so the walk recurses into
        // RelativeLayouts. For every ExpandableHeightGridView it scans all adapter items for the
        // ID in "com.cyvalor.epeper.updateBookID".
        private void getInnerView(ViewGroup viewGroup, Intent intent) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof RelativeLayout) {
                    getInnerView((ViewGroup) viewGroup.getChildAt(i), intent);
                } else if (viewGroup.getChildAt(i) instanceof ExpandableHeightGridView) {
                    StoreGridViewAdapter storeGridViewAdapter = (StoreGridViewAdapter) ((ExpandableHeightGridView) viewGroup.getChildAt(i)).getAdapter();
                    for (int j = 0; j < storeGridViewAdapter.getCount(); j++) {
                        String loopID = storeGridViewAdapter.getItem(j).getID();
                        if (loopID.equals(intent.getStringExtra("com.cyvalor.epeper.updateBookID"))) {
                            // The adapter position j is used as the grid's child index; when no
                            // child view exists at that index the update for that item is skipped.
                            if (viewGroup != null && viewGroup.getChildAt(i) != null &&
                                    ((ExpandableHeightGridView) viewGroup.getChildAt(i)).getChildAt(j) != null) {
                                TextView textProgress = (TextView) ((ExpandableHeightGridView) viewGroup.getChildAt(i)).getChildAt(j).findViewById(R.id.store_book_dowloading_text);
                                int progress = intent.getIntExtra("com.cyvalor.epeper.progress", 0);
                                // A progress of -1 shows the wait string, and any other value is
                                // shown as a percentage; for example 42 becomes "42%". A missing
                                // extra reads as 0 and shows "0%".
                                String progressText = progress == -1 ? getString(R.string.store_store_wait) : progress + "%";
                                textProgress.setText(progressText);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * A local "refresh-epaper" broadcast forces a fresh store download for the currently selected
     * date.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdate = StoreMainFragmentContainer.selectDate;
            downloadStoreJson(sdate, true);
        }
    };
    /**
     * A successful login broadcast forces a reload, so that lot permissions reflect the new user.
     */
    private BroadcastReceiver userLoginSucess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdate = StoreMainFragmentContainer.selectDate;
            downloadStoreJson(sdate, true);
        }
    };
    /**
     * Redraws the finished book's cell. It then shows the global remove-downloads button only
     * while the downloading table or the download query table still returns a cursor.
     */
    private BroadcastReceiver pdfOnFinishDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gridViewLayoutContainer != null && intent != null) {
                getInnerView(gridViewLayoutContainer, intent);
            }
            DownloadingDB downloadingDB = DownloadingDB.getInstance(getActivity());
            DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Both queries returning null is read as nothing active and nothing queued, so the
            // button is hidden; otherwise it stays visible.
            if (downloadingDB.getAllBookNoRepeat() == null && downloadingQueryDB.getAllQueryBookNoRepeat() == null) {
                rootView.findViewById(R.id.store_edition_remove_download_button).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.store_edition_remove_download_button).setVisibility(View.VISIBLE);
            }
            // Both database helpers are closed once the visibility has been decided, whichever
            // branch was taken.
            downloadingDB.close();
            downloadingQueryDB.close();
        }

        // Uses the same recursive walk as the progress receiver, but matches against the
        // "finishID" extra.
        private void getInnerView(ViewGroup viewGroup, Intent intent) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof RelativeLayout) {
                    getInnerView((ViewGroup) viewGroup.getChildAt(i), intent);
                } else if (viewGroup.getChildAt(i) instanceof ExpandableHeightGridView) {
                    StoreGridViewAdapter gridViewAdapter = (StoreGridViewAdapter) ((ExpandableHeightGridView) viewGroup.getChildAt(i)).getAdapter();
                    for (int j = 0; j < gridViewAdapter.getCount(); j++) {
                        String loopID = gridViewAdapter.getItem(j).getID();
                        if (loopID.equals(intent.getStringExtra("finishID"))) {
                            Log.v("haha", "finish iD");
                            // setButton is applied to a freshly built view (getView with a null
                            // convertView) for that position. The invalidate and notify calls that
                            // follow make the grid rebuild its visible cells from the adapter.
                            gridViewAdapter.setButton(gridViewAdapter.getView(j, null, null), j);
                            // The grid view is invalidated and its child views are rebuilt, then
                            // both adapter notifications fire. The touch detector is attached
                            // again afterwards.
                            viewGroup.getChildAt(i).invalidate();
                            ((ExpandableHeightGridView) viewGroup.getChildAt(i)).invalidateViews();
                            gridViewAdapter.notifyDataSetChanged();
                            gridViewAdapter.notifyDataSetInvalidated();
                            ((ExpandableHeightGridView) viewGroup.getChildAt(i)).initSelfTouch(detector);
                        }
                    }
                }
            }
        }
    };

    /**
     * No-argument constructor used when the framework recreates the fragment; searchData is null
     * in that case.
     */
    public StoreFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Stores the search intent so that the first grid build can auto-open the matching lot.
     */
    public StoreFragment(Intent data) {
        searchData = data;
        Log.v("CALL", "HAS");
    }


    /**
     * Sets the search intent after construction; it takes effect on the next grid build, which
     * reads searchData.
     */
    public void setSearchData(Intent data) {
        searchData = data;
        Log.v("CALL", "HAS");
    }

    /**
     * Restores the store/library mode, records the analytics screen, inflates the layout without a
     * parent, and keeps the host as MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh creation always starts in store mode.
        if (savedInstanceState == null) {
            isStore = true;
        } else {
            isStore = savedInstanceState.getBoolean(IS_STORE_BUNDLE_KEY, true);
        }
        AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_publications));
        Log.v("Analytics  .... ", "Publications screen ");
        rootView = inflater.inflate(STORE_LAYOUT, null);
        // Assumes the host activity is MainActivity; any other host makes this cast throw
        // ClassCastException.
        baseActivity = (MainActivity) getActivity();
        return rootView;
    }

    /**
     * Starts the first store download as soon as the fragment is attached, passing the search
     * intent. The response arrives asynchronously in onFinishDownload, which works on the views
     * inflated in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String sdate = StoreMainFragmentContainer.selectDate;
        downloadStoreJson(sdate, false, searchData);
    }

    /**
     * Wires the remove-downloads button to a confirmation dialog and sets the button's starting
     * visibility from the two download tables. onStart calls this each time the fragment becomes
     * visible.
     */
    private void initButton() {
        final DownloadingDB downloadingDB = DownloadingDB.getInstance(getActivity());
        final DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());
        // Confirming clears every active and queued download, rebuilds the grids from the last
        // parsed editions so cells drop their progress state, and hides the button.
        rootView.findViewById(R.id.store_edition_remove_download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createConfirmStopDownloadDialog();
            }

            private void createConfirmStopDownloadDialog() {
                AlertDialog.Builder stopDownloadAll = new AlertDialog.Builder(getActivity());
                stopDownloadAll.setMessage(R.string.store_remove_download_all_conform_message_text);
                stopDownloadAll.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button has a listener whose action does anything;
                        // cancel is registered with a null listener and just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            removeDownloadingItem();
                            try {
                                // The rebuild reuses editionObject from the last successful parse
                                // rather than downloading again.
                                initGridViewContainer(editionObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            rootView.findViewById(R.id.store_edition_remove_download_button).setVisibility(View.GONE);
                        }
                    }
                });
                stopDownloadAll.setNegativeButton(R.string.dialog_cancel, null);
                stopDownloadAll.show();
            }
        });
        // The button is hidden first and then shown only when either table returns a cursor, which
        // is the same rule the finish receiver applies.
        rootView.findViewById(R.id.store_edition_remove_download_button).setVisibility(View.GONE);
        if (downloadingDB.getAllBookNoRepeat() == null && downloadingQueryDB.getAllQueryBookNoRepeat() == null) {
            rootView.findViewById(R.id.store_edition_remove_download_button).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.store_edition_remove_download_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the download state in a fixed order. The pending-ID preferences are cleared with a
     * synchronous commit. Each row in the downloading table is stopped through GET.stopDownload,
     * using a Lots rebuilt from its DownloadedBookDB row. Each queued ID is deleted from
     * DownloadedBookDB. Only then is the query table emptied, since the queued IDs have to be read
     * from it first.
     */
    private void removeDownloadingItem() {
        // "DownloadPeddingList" is the preferences file that holds queued download IDs; clear()
        // removes every entry in it.
        SharedPreferences downloadQueryIDList = getActivity().getSharedPreferences("DownloadPeddingList", Context.MODE_PRIVATE);
        downloadQueryIDList.edit().clear().commit();
        DownloadingDB downloadingDB = DownloadingDB.getInstance(getActivity());
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());

        // Both cursors are opened before any deletion, and both loops check them for null, since
        // the tables return null when they have nothing.
        Cursor c = downloadingDB.getAllBookNoRepeat();
        DownloadedBookDB bookdb = DownloadedBookDB.getInstance(getActivity());
        Cursor queryDownload = downloadingQueryDB.getAllQueryBookNoRepeat();
        // For each active book, the second argument true is passed to GET.stopDownload, unlike the
        // single-argument call in the per-book cancel dialog.
        while (c != null && c.moveToNext()) {
            String bookID = c.getString(c.getColumnIndex("id"));
            Cursor cursor = bookdb.getBook(bookID);
            cursor.moveToFirst();
            GET.stopDownload(new Lots(cursor), true);
            cursor.close();
        }
        // Queued books have no running transfer, so they are only removed from the downloaded-book
        // table.
        while (queryDownload != null && queryDownload.moveToNext()) {
            String bookID = queryDownload.getString(queryDownload.getColumnIndex("id"));
            bookdb.deleteBook(bookID);
        }
        // Runs after the queued-book loop, because that loop reads the IDs that this call removes.
        downloadingQueryDB.removeAllPaddingItemFromQuery();
        if (c != null) {
            c.close();
        }
        downloadingDB.close();
        bookdb.close();
        downloadingQueryDB.close();
        if (queryDownload != null) {
            queryDownload.close();
        }
    }


    /**
     * Replaces the grids with the no-internet panel and hides the no-lots panel so that only one
     * message shows at a time.
     */
    private void createNoInternetView() {
        if (gridViewLayoutContainer != null) {
            gridViewLayoutContainer.removeAllViews();
        }
        showNoLotsView(false);
        ((LinearLayout) rootView.findViewById(R.id.store_no_internetView)).setVisibility(View.VISIBLE);
        // A tap acts only when BaseActivity reports a network. It then forces a reload for the
        // selected date and hides the panel; without a network the tap does nothing and the panel
        // stays.
        Button refreshButton = (Button) rootView.findViewById(R.id.store_refresh_if_fail);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.mContext.isNetworkAvailable()) {
                    String sdate = StoreMainFragmentContainer.selectDate;
                    downloadStoreJson(sdate, true);
                    ((LinearLayout) rootView.findViewById(R.id.store_no_internetView)).setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers four global receivers by action string and one local receiver. onStop removes
     * exactly this set, and the two must stay matched, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Per-book progress updates arrive under "com.cyvalor.epeper.updateProgress"; finished
        // downloads arrive under "updateStore".
        getActivity().registerReceiver(downloadProgressUpdate, new IntentFilter("com.cyvalor.epeper.updateProgress"));
        getActivity().registerReceiver(pdfOnFinishDownload, new IntentFilter("updateStore"));
        getActivity().registerReceiver(userLoginSucess, new IntentFilter("com.cyvalor.mdn.login"));
        getActivity().registerReceiver(spinnerOnSelectUpdate, new IntentFilter("com.cyvalor.mdn.spinnerFilter"));
        // The refresh request is a local broadcast, so it is registered with LocalBroadcastManager
        // rather than with the activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("refresh-epaper"));
        // Runs after onCreateView, so rootView is available for the button lookup.
        initButton();
    }

    /**
     * Mirrors onStart so that no receiver outlives the visible fragment and touches views after
     * stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(pdfOnFinishDownload);
        getActivity().unregisterReceiver(downloadProgressUpdate);
        getActivity().unregisterReceiver(userLoginSucess);
        getActivity().unregisterReceiver(spinnerOnSelectUpdate);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    /**
     * Passing a null section filter means every subscribed lot qualifies for download.
     */
    private void loopAdapterAndDoAction(ViewGroup viewGroup, boolean isSearch) {
        loopAdapterAndDoAction(viewGroup, isSearch, null);
    }

    /**
     * Asks before a bulk download; confirming walks every grid in download mode with no section
     * filter.
     */
    protected void createConformDownloadAllDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setMessage(getString(R.string.store_download_all_conform_message_text));
        ab.setNegativeButton(R.string.dialog_cancel, null);
        ab.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // gridViewLayoutContainer may be null if no grid has been built; the loop helper
                // returns at once in that case.
                loopAdapterAndDoAction(gridViewLayoutContainer, false);
            }
        });
        ab.show();
    }

    /**
     * Builds a multi-choice list with one row per parsed lot title, pre-checked from the stored
     * section selection. For example, titles A, B and C with a stored set of {B} give checks
     * false, true, false. Needs lots to have been filled by onFinishDownload.
     */
    protected void createSelectSectionListDialog() {
        ArrayList<String> sectionCheckList = new ArrayList<>();
        // The check array is sized to lots, so it lines up index for index with items.
        final boolean[] chekList = new boolean[lots.size()];
        Set<String> historyCheckList = DownloadAllBySectionSetting.getDownloadSectionSettingList(getActivity(), lots);
        for (int i = 0; i < lots.size(); i++) {
            sectionCheckList.add(lots.get(i).getTitle());
            // A title is pre-checked only when it appears in the stored set.
            if (historyCheckList.contains(lots.get(i).getTitle())) {
                chekList[i] = true;
            } else {
                chekList[i] = false;
            }
        }
        final CharSequence[] items = sectionCheckList.toArray(new CharSequence[sectionCheckList.size()]);
        AlertDialog.Builder downloadSectionDialog = new AlertDialog.Builder(getActivity());
        downloadSectionDialog.setTitle(getString(R.string.store_store_select))
                .setMultiChoiceItems(items, chekList, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                        // Each tick or untick is written to DownloadAllBySectionSetting at once,
                        // so pressing the negative button keeps those changes.
                        if (isChecked) {
                            DownloadAllBySectionSetting.addDownloadSectionSettingList(getActivity(), items[indexSelected].toString());
                        } else {
                            DownloadAllBySectionSetting.removeDownloadSectionSettingList(getActivity(), items[indexSelected].toString());
                        }
                    }
                });
        // Confirming reads the stored set again and downloads only the lots whose titles are in
        // it.
        downloadSectionDialog.setPositiveButton(R.string.dialog_conform, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loopAdapterAndDoAction(gridViewLayoutContainer, false, DownloadAllBySectionSetting.getDownloadSectionSettingList(getActivity(), lots));
            }
        });

        downloadSectionDialog.setNegativeButton(R.string.dialog_no, null);
        downloadSectionDialog.show();
    }

    /**
     * Recursively visits every grid under viewGroup. In search mode it tries to open the search
     * result; otherwise it starts downloads, optionally limited to the given lot titles. A null
     * viewGroup is ignored.
     */
    private void loopAdapterAndDoAction(ViewGroup viewGroup, boolean isSearch, Set<String> downloadLotsTitle) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Section templates are RelativeLayouts, so the recursion descends into them to
                // reach the grids inside.
                if (viewGroup.getChildAt(i) instanceof RelativeLayout) {
                    loopAdapterAndDoAction((ViewGroup) viewGroup.getChildAt(i), isSearch, downloadLotsTitle);
                } else if (viewGroup.getChildAt(i) instanceof ExpandableHeightGridView) {
                    StoreGridViewAdapter gridViewAdapter = (StoreGridViewAdapter) ((ExpandableHeightGridView) viewGroup.getChildAt(i)).getAdapter();
                    if (isSearch) {
                        autoClickOnSearchResultItem((ExpandableHeightGridView) viewGroup.getChildAt(i), gridViewAdapter);
                    } else {
                        downloadAllItem((ExpandableHeightGridView) viewGroup.getChildAt(i), gridViewAdapter, downloadLotsTitle);
                    }
                }
            }
        }
    }

    /**
     * Re-notifies every grid adapter so that cells re-read their download state, for example after
     * books are deleted.
     */
    private void getGridViewForRefresh(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof RelativeLayout) {
                getGridViewForRefresh((ViewGroup) viewGroup.getChildAt(i));
            } else if (viewGroup.getChildAt(i) instanceof ExpandableHeightGridView) {
                StoreGridViewAdapter gridViewAdapter = (StoreGridViewAdapter) ((ExpandableHeightGridView) viewGroup.getChildAt(i)).getAdapter();
                gridViewAdapter.notifyDataSetChanged();
                gridViewAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Collects, for one version (night or day) and one nation flag, every downloadable lot of the
     * matching editions. Library mode also requires getEditionSubKey. For example, in store mode
     * an edition with nation true and 3 night lots adds all 3 to the night/nation call and none to
     * the night/local call.
     */
    private ArrayList<Lots> initLotsList(ArrayList<EditionObject> data, boolean nightVersion, boolean isNationWide) {
        ArrayList<Lots> lotsArray = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Editions with no lots for this version are logged and skipped in both modes.
            if(data.get(i).getAllDownloadLots(nightVersion).size() != 0) {
                Log.v("IS STORE", String.valueOf(!isStore) + " subKey " + data.get(i).getEditionSubKey());
                // isStore is false here, so this is library mode, which keeps only subscribed
                // editions of the requested nation type.
                if (!isStore) {
                    if (data.get(i).getEditionSubKey() && data.get(i).getEditionIsNation() == isNationWide) {
                        lotsArray.addAll(data.get(i).getAllDownloadLots(nightVersion));
                    }
                } else {
                    // Store mode keeps every edition whose nation flag matches, whatever its
                    // subscription state.
                    if (data.get(i).getEditionIsNation() == isNationWide) {
                        lotsArray.addAll(data.get(i).getAllDownloadLots(nightVersion));
                    }
                }
            } else {
                Log.e("Warning: ", data.get(i).getEditionTitle() + " has not lots to download");
            }
        }
        return lotsArray;
    }

    /**
     * Clears the container and adds up to four sections in a fixed order: night nation, night
     * local, day nation and day local. Empty lists are logged and produce no section. After every
     * section exists, it walks them once to open any pending search result.
     */
    private void initGridViewContainer(ArrayList<EditionObject> array) throws JSONException {
        gridViewLayoutContainer = (LinearLayout) rootView.findViewById(GRID_VIEW_LAYOUT_CONTAINER_ID);
        // The container is emptied first so that a rebuild replaces the old sections instead of
        // stacking new ones under them.
        gridViewLayoutContainer.removeAllViews();

        ArrayList<Lots> NightNationLotsForAdapter = new ArrayList<>();
        ArrayList<Lots> NightLocalLotsForAdapter = new ArrayList<>();

        // Night lists come first, so night sections appear above day sections in the container.
        NightNationLotsForAdapter.addAll(initLotsList(array, true, true));
        NightLocalLotsForAdapter.addAll(initLotsList(array, true, false));


        // An empty list means no edition qualified for that version and nation type, so only a log
        // line is written.
        if (NightNationLotsForAdapter.size() == 0) {
            Log.e("StoreFragment", "Night nation version is not valid yet");
        } else {
            createGridViewData(NightNationLotsForAdapter, getString(R.string.store_store_nation_wide_night));
        }

        if (NightLocalLotsForAdapter.size() == 0) {
            Log.e("StoreFragment", "Night local version is not valid yet");
        } else {
            createGridViewData(NightLocalLotsForAdapter, getString(R.string.store_store_local_night));
        }


        ArrayList<Lots> dayNationLotsForAdapter = initLotsList(array, false, true);
        ArrayList<Lots> dayLocalLotsForAdapter = initLotsList(array, false, false);

        if (dayNationLotsForAdapter.size() == 0) {
            Log.e("StoreFragment", "day nation version is not valid yet");
        } else {
            // The day nation section is given an empty title, so its header shows no text.
            createGridViewData(dayNationLotsForAdapter, "");
        }

        if (dayLocalLotsForAdapter.size() == 0) {
            Log.e("StoreFragment", "day Local version is not valid yet");
        } else {
            createGridViewData(dayLocalLotsForAdapter, getString(R.string.store_store_local_morning));
        }

        // Must run after all sections are added, because the search lookup walks the finished
        // container.
        loopAdapterAndDoAction(gridViewLayoutContainer, true);
    }

    /**
     * Inflates one titled section, binds a new adapter over the given lots, and hooks the grid's
     * item callbacks. It then appends the section to gridViewLayoutContainer, which
     * initGridViewContainer must have set.
     */
    private void createGridViewData(ArrayList<Lots> lotsForAdapter, String gridViewTitle) throws JSONException {
        // When the fragment is detached, no section is built and the call returns silently.
        if (getActivity() != null) {
            RelativeLayout parrentView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.edition_store_gridview_template_layout, null);
            TextView title = (TextView) parrentView.findViewById(R.id.store_edition_title);
            title.setText(gridViewTitle);
            final ExpandableHeightGridView gridviewTemp = (ExpandableHeightGridView) parrentView.findViewById(R.id.store_edition_gridView);
            gridviewTemp.setSelected(false);
            // The adapter gets the current searchData and isStore, so a rebuild after searchData
            // is cleared passes null.
            StoreGridViewAdapter adapter = new StoreGridViewAdapter(baseActivity, lotsForAdapter, searchData, new StoreGridViewAdapter.StoreBookButtonClick() {
                @Override
                public void onBtnClick(SectionCatogory section) {

                }
            }, isStore);
            // The adapter is set before the touch detector and expansion are applied to the grid.
            gridviewTemp.setAdapter(adapter);
            gridviewTemp.initSelfTouch(detector);
            gridviewTemp.setExpanded(true);
            gridviewTemp.setIsStore(true);
            gridviewTemp.setOnItemClickListener(gridviewTemp.new NewsPaperGridViewEventCallBack() {

                @Override
                public void purchasePDF(Lots book, View view) {
                    getCurrentUserToken();
                }

                @Override
                public void openPDF(Lots book, View view) {

                }

                @Override
                public void DownloadingPDF(Lots book, View view) {

                }


                @Override
                public void cancelDownloadPDF(Lots book, View view) {
                    if (view != null) {
                        view.findViewById(R.id.store_book_dowloading).setVisibility(View.GONE);
                        view.findViewById(R.id.store_book_dowloading_text).setVisibility(View.GONE);
                        view.findViewById(R.id.store_download).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.store_book_dowloading_text)).setText(getString(R.string.store_store_wait));
                    }
                }

                @Override
                public void startDownloadPDF(Lots book, View view) {
                    if (view != null) {
                        AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_epaper_download) + "_" + book.getID());
                        Log.v("Analytics  .... ", "Epaper screen download " + book.getID());
                        view.findViewById(R.id.store_book_dowloading).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.store_book_dowloading_text).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.store_cancel).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.store_download).setVisibility(View.GONE);
                        rootView.findViewById(R.id.store_edition_remove_download_button).setVisibility(View.VISIBLE);
                    }
                }


                // Asks before stopping one book. The dialog cannot be dismissed by back or an
                // outside tap, and only the positive button calls GET.stopDownload.
                private void showCancelDownload(final Lots book) {
                    DialogInterface.OnClickListener stopDownload = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    GET.stopDownload(book);
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder stopDownloadBuilder = new AlertDialog.Builder(getActivity());
                    stopDownloadBuilder.setMessage(R.string.store_stop_download_message_text);
                    stopDownloadBuilder.setPositiveButton(R.string.dialog_ok, stopDownload);
                    stopDownloadBuilder.setNegativeButton(R.string.dialog_cancel, null);
                    // setCancelable(false) forces the user to choose one of the two buttons.
                    stopDownloadBuilder.setCancelable(false);
                    stopDownloadBuilder.show();
                }
            });
            // Sections are appended, so their order on screen follows the order of the calls.
            gridViewLayoutContainer.addView(parrentView);
        }
    }

    /**
     * Compares each item's ID with the search intent's "mag_id". On the first match it clicks the
     * item as if tapped, and warns when the user lacks permission to view it. It then clears
     * searchData and returns; with no match, searchData stays set for the next rebuild.
     */
    private void autoClickOnSearchResultItem(ExpandableHeightGridView gridviewTemp, StoreGridViewAdapter adapter) {
        if (searchData != null) {
            boolean isIDFound;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Compares in the item-ID-first direction; a null "mag_id" does not match any ID.
                isIDFound = adapter.getItem(i).getID().equals(searchData.getStringExtra("mag_id"));
                if (isIDFound) {
                    // The grid's child at the adapter position is passed as the clicked view,
                    // together with the adapter's item ID.
                    gridviewTemp.performItemClick(gridviewTemp.getChildAt(i), i, adapter.getItemId(i));
                    if (!adapter.isUserHavePermissionToView(i)) {
                        showWaitMassage();
                    }
                    // Clearing searchData here stops grids visited later in the same walk, and
                    // later rebuilds, from clicking again.
                    searchData = null;
                    return;
                }
            }
        }
    }

    /**
     * Shows the store_store_downloaded message with one OK button that only dismisses it.
     */
    private void showWaitMassage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.store_store_downloaded));
        builder.setPositiveButton(getString(R.string.dialog_ok), null);
        builder.show();
    }

    /**
     * Clicks every lot whose parent edition is subscribed and whose title is in downloadLots, or
     * every such lot when downloadLots is null. Lots already in DownloadedBookDB are skipped. It
     * returns true when at least one lot qualified, even if all of them were already downloaded.
     * For example, with filter {A}, subscribed A not yet downloaded and subscribed B, only A is
     * clicked and the result is true.
     */
    private boolean downloadAllItem(ExpandableHeightGridView gridviewTemp, StoreGridViewAdapter adapter, Set<String> downloadLots) {
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(getActivity());
        boolean gotFileDownload = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Eligibility comes from the edition four levels up: item, lot category, section,
            // edition.
            boolean posibleDownload = adapter.getItem(i).getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey();
            // A null filter accepts every title; otherwise the item's title must be in the set.
            boolean z = downloadLots == null ? true : downloadLots.contains(adapter.getItem(i).getTitle());
            if (posibleDownload && z) {
                gotFileDownload = true;
                // A zero-row result from getBook means the book has never been downloaded, so the
                // click starts it.
                if (downloadedBookDB.getBook(adapter.getItem(i).getID()).getCount() == 0) {
                    gridviewTemp.performItemClick(gridviewTemp.getChildAt(i), i, adapter.getItemId(i));
                }
            }
        }
        downloadedBookDB.close();
        // The database helper is closed before returning.
        return gotFileDownload;
    }

    /**
     * Sets the empty-state text for the current mode and then shows or hides the panel according
     * to isEmpty.
     */
    private void showNoLotsView(boolean isEmpty) {
        LinearLayout no_subscriptionLayout = (LinearLayout) rootView.findViewById(R.id.store_edition_no_subscription);
        // Store mode shows the no-lots text and hides the action button. Library mode shows the
        // no-downloads text and a button that sends the "change_tag" broadcast.
        if (isStore) {
            ((TextView) rootView.findViewById(R.id.no_sub_text)).setText(R.string.store_no_lots_view);
            rootView.findViewById(R.id.go_to_sub).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.no_sub_text)).setText(R.string.store_no_lots_download);
            Button goSubButton = (Button) rootView.findViewById(R.id.go_to_sub);
            goSubButton.setText(R.string.store_go_store_button_text);
            goSubButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent as a global broadcast with only the "change_tag" action, so any
                    // registered receiver may respond.
                    getActivity().sendBroadcast(new Intent("change_tag"));
                }
            });
        }

        // Only the visibility depends on isEmpty; the text and button are set on every call.
        if (isEmpty) {
            no_subscriptionLayout.setVisibility(View.VISIBLE);
        } else {
            no_subscriptionLayout.setVisibility(View.GONE);
        }

    }

    /**
     * A guest goes straight to the payment choice with token "0", which always opens
     * PurchaseDialog. Other users first fetch their token balance from the API for their user ID;
     * the "token" field of the response feeds choosePaymentMenthod.
     */
    private void getCurrentUserToken() {
        final JsonDownloader jsonDownloader;
        // The guest check compares the user name with "GUEST" using equals.
        if (MainActivity.currentUser.getUserName().equals("GUEST")) {
            final String token = "0";
            choosePaymentMenthod(token);
        } else {
            jsonDownloader = new JsonDownloader(getActivity());
            jsonDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
                @Override
                public void onFinishDownload(JSONObject json) {
                    try {
                        // A response without a "token" field throws JSONException, which is
                        // logged, and no purchase UI opens.
                        choosePaymentMenthod(json.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // An English locale keeps the number formatting in the URL independent of the device
            // language.
            Locale locale = new Locale("en");
            String tokenURL = String.format(locale, ((MainActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.url_getToken_php), BaseActivity.currentUser.getUserID());
            jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{tokenURL});
        }
    }

    /**
     * Parses the token balance; text that is not an integer makes Integer.parseInt throw
     * NumberFormatException. A balance of zero or less opens PurchaseDialog for the selected date.
     * A positive balance offers OK to spend a token, a neutral button for the paid purchase
     * screen, and cancel.
     */
    private void choosePaymentMenthod(String totalToken) {
        // For example "3" parses to 3, which leads to the token dialog, while "0" leads directly
        // to PurchaseDialog.
        final int currentToken = Integer.parseInt(totalToken);
        // Zero and negative balances are treated the same way: there is nothing to spend.
        if (currentToken <= 0) {
            String dayNeedToBuy = StoreMainFragmentContainer.selectDate;
            Intent puchaseDialogIntent = new Intent(baseActivity, PurchaseDialog.class);
            puchaseDialogIntent.putExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY, dayNeedToBuy);
            getActivity().startActivityForResult(puchaseDialogIntent, PURCHASE_CALL_BACK);
        } else {
            // The same listener serves all three buttons; cancel falls to the default case and
            // just closes.
            AlertDialog.Builder payDialogBuilder = new AlertDialog.Builder(getActivity());
            payDialogBuilder.setTitle(R.string.store_purchase_title_text);
            // The message is formatted with the token text as received, not with the parsed
            // integer.
            final String message = String.format(getString(R.string.store_purchase_message_token_text), totalToken);
            payDialogBuilder.setMessage(message);
            DialogInterface.OnClickListener paymentOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            purchaseUsingToken();
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            String dayNeedToBuy = StoreMainFragmentContainer.selectDate;
                            Intent puchaseDialogIntent = new Intent(baseActivity, PurchaseDialog.class);
                            puchaseDialogIntent.putExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY, dayNeedToBuy);
                            getActivity().startActivityForResult(puchaseDialogIntent, PURCHASE_CALL_BACK);
                            break;
                        default:
                            break;
                    }
                }

            };
            payDialogBuilder.setPositiveButton(R.string.dialog_ok, paymentOnClickListener);
            // The neutral button repeats the zero-balance path, opening PurchaseDialog with the
            // selected date under PURCHASE_CALL_BACK.
            payDialogBuilder.setNeutralButton(R.string.store_purchase_message_store_text, paymentOnClickListener);
            payDialogBuilder.setNegativeButton(R.string.dialog_cancel, paymentOnClickListener);
            payDialogBuilder.show();
        }

    }

    /**
     * Calls the use-token API for the current user and the selected date, then forces a store
     * reload so that the purchased lots are redrawn from fresh data.
     */
    private void purchaseUsingToken() {
        final JsonDownloader tokenPurchase = new JsonDownloader(getActivity());
        tokenPurchase.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject json) {
                String sdate = StoreMainFragmentContainer.selectDate;
                // The reload runs on any parsed JSON response; the response fields are not read.
                downloadStoreJson(sdate, true);
            }
        });
        Locale locale = new Locale("en");
        // The URL template receives the user ID first and the date second, formatted in an English
        // locale.
        String tokenAPI = String.format(locale, ((MainActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.url_useToken_php), BaseActivity.currentUser.getUserID(), StoreMainFragmentContainer.selectDate);
        tokenPurchase.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{tokenAPI});
    }

    /**
     * Convenience overload: a non-forced load with no search intent.
     */
    public void downloadStoreJson(String date) {
        downloadStoreJson(date, false);
    }

    /**
     * Convenience overload that keeps forceUpdate but passes no search intent.
     */
    public void downloadStoreJson(final String date, boolean forceUpdate) {
        downloadStoreJson(date, forceUpdate, null);
    }

    /**
     * Starts an asynchronous store download for the given date. The result reaches this fragment's
     * onFinishDownload or onFinishDownloadFail.
     */
    public void downloadStoreJson(final String date, boolean forceUpdate, Intent data) {
        // Returns quietly when the fragment is detached or MainActivity has no SinChew URL object,
        // so calls made too early simply do nothing.
        if (getActivity() == null || ((MainActivity) getActivity()).getSinChewURL() == null) return;
        final LoginUser user = new LoginUser(getActivity());
        jsonDownloader = new JsonDownloader(getActivity(), true, true, forceUpdate, 360);
        jsonDownloader.setResultCallback(this);
        jsonDownloader.setResultCallbackFail(this);
        URLHelp urlHelp = new URLHelp(getActivity());
        Locale locale = new Locale("en");
        // The store URL template receives the LoginUser ID first and the date second.
        final String storeURL =
                String.format(locale, urlHelp.getBaseURLStore() + getString(R.string.url_store_php), user.getUserID(), date);
        // Runs on the shared thread pool, so several store requests can be in flight at once; each
        // one reports back through this fragment's callbacks.
        jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{storeURL});

        //Check if the device is eligible
        new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject json) {
                try {
                    if (json.getString("maintenance").equals("false")) {
                        boolean storeJsonDownloadAllowed = false;
                        if (user.getUserName() == "GUEST") {
                            storeJsonDownloadAllowed = true;
                        } else {

                            if (isAdded()) {
                                AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(getActivity())
                                        .setMessage(json.getString("message"))
                                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                user.Logout();
                                            }
                                        });
                                if (json.getString("state").equals("success")) {
                                    storeJsonDownloadAllowed = true;
                                } else {
                                    logoutDialogBuilder.show();
                                }
                            } else {
                                return;
                            }
                        }

                        if (storeJsonDownloadAllowed) {
                            jsonDownloader = new JsonDownloader(getActivity(), true, true, 360);
                            jsonDownloader.setResultCallback(StoreFragment.this);
                            jsonDownloader.setResultCallbackFail(StoreFragment.this);
                            URLHelp urlHelp = new URLHelp(getActivity());
                            final String storeURL =
                                    String.format(urlHelp.getBaseURLStore() + getString(R.string.url_store_php), BaseActivity.currentUser.getUserID(), date);
                            Log.v("Base URLStore", urlHelp.getBaseURLStore());
                            if (baseActivity.isDebugMode()) {
                                baseActivity.createDebugAlert("Download store json", baseActivity.formatString("URL Store : %s",
                                        ((MainActivity) getActivity()).getSinChewURL().getBaseURLStore()), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{storeURL});
                                    }
                                }).show();
                            } else {
                                jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{storeURL});
                            }
                        }
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.dialog_maintainance_app_message)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        new JsonDownloader.JsonCallbackFail() {
            @Override
            public void onFinishDownloadFail() {
                Log.e("StoreFragment", "Device check JSON call failed");
            }
        };

    }


    /**
     * Any failed store download replaces the grids with the no-internet panel and its refresh
     * button.
     */
    @Override
    public void onFinishDownloadFail() {
        createNoInternetView();
    }

    /**
     * Saves the edition and lot-category settings from the response. It then builds the object
     * graph bottom-up, because each level's constructor takes the previous level's list.
     * Empty-state panels are set next and the grids are rebuilt. A missing array key throws
     * JSONException, which is logged, and the grid is not rebuilt.
     */
    @Override
    public void onFinishDownload(JSONObject json) {
        boolean z = true;
        Log.v("DOWNLOAD DATA", json.toString());
        // The settings helpers receive the raw response before any parsing here, so their stored
        // copies follow the server even when the parsing below fails.
        EditionCategorySettingsHelper.parseNewJsonAndSave(json, getActivity());
        LotCategorySettingsHelper.parseNewJsonAndSave(json, getActivity());
        try {
            ArrayList<MainCatolog> mainCatologs = new ArrayList<>();
            this.editionObject = new ArrayList<>();
            this.sections = new ArrayList<>();
            ArrayList<LotCategory> lotCategories = new ArrayList<>();
            lots = new ArrayList<>();
            int i;
            // Books come first because LotCategory needs the full lots list.
            for (i = 0; i < json.getJSONArray("books").length(); i++) {
                Lots tempLots = new Lots(json.getJSONArray("books").getJSONObject(i));
                lots.add(tempLots);
            }
            // Lot categories are built from their JSON and the lots; sections are then built from
            // the lot categories.
            for (i = 0; i < json.getJSONArray("LotCategory").length(); i++) {
                LotCategory tempLotCategory = new LotCategory(json.getJSONArray("LotCategory").getJSONObject(i), lots);
                lotCategories.add(tempLotCategory);
            }
            for (i = 0; i < json.getJSONArray("SectionCategory").length(); i++) {
                SectionCatogory tempSection = new SectionCatogory(json.getJSONArray("SectionCategory").getJSONObject(i), lotCategories);
                this.sections.add(tempSection);
            }
            // Editions need the finished sections list, and main catalogues in turn need the
            // editions.
            for (i = 0; i < json.getJSONArray("EditionCategory").length(); i++) {
                EditionObject tempSection = new EditionObject(json.getJSONArray("EditionCategory").getJSONObject(i), this.sections);
                this.editionObject.add(tempSection);
            }
            // mainCatologs is local and is not kept after this method returns.
            for (i = 0; i < json.getJSONArray("mobileCat").length(); i++) {
                MainCatolog tempMainCatolog = new MainCatolog(json.getJSONArray("mobileCat").getJSONObject(i), this.editionObject);
                mainCatologs.add(tempMainCatolog);
            }
            // An empty books array shows the no-lots panel and broadcasts "revertDate"; the grid
            // rebuild still runs and leaves the container empty.
            if (lots.size() == 0) {
                showNoLotsView(lots.size() == 0);
                // Sent as a global broadcast with only the "revertDate" action.
                getActivity().sendBroadcast(new Intent("revertDate"));
            } else {
                LinearLayout linearLayout;
                // In library mode with no subscribed edition the no-lots panel is shown; in every
                // other case it is hidden. Both branches hide the no-internet panel left over from
                // an earlier failure.
                if (noPermissionToDownloadAnyLot() && !isStore) {
                    if (!noPermissionToDownloadAnyLot() || isStore) {
                        z = false;
                    }
                    showNoLotsView(z);
                    linearLayout = (LinearLayout) rootView.findViewById(R.id.store_no_internetView);
                    linearLayout.setVisibility(View.GONE);
                } else {
                    showNoLotsView(false);
                    linearLayout = (LinearLayout) rootView.findViewById(R.id.store_no_internetView);
                    linearLayout.setVisibility(View.GONE);
                }

            }
            // Runs whether or not lots were found, so the container always reflects the latest
            // response.
            initGridViewContainer(this.editionObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when no parsed edition has its subscription key set; an empty edition list also
     * gives true.
     */
    private boolean noPermissionToDownloadAnyLot() {
        for (int i = 0; i < editionObject.size(); i++) {
            if (editionObject.get(i).getEditionSubKey()) {
                return false;
            }
        }
        // Reached only after every edition has been checked and none was subscribed.
        return true;
    }

    /**
     * Delivers results for the two request codes defined above. A successful purchase is only
     * logged, because the token path reloads on its own; a successful delete re-notifies the
     * grids.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("StoreFragment", String.valueOf(requestCode) + " " + String.valueOf(200));
        if (requestCode == PURCHASE_CALL_BACK && resultCode == Activity.RESULT_OK) {
            Log.v("webviewPurchase Finish", "PURCHASE_CALL_BACK");
        }
        // Refreshing walks from gridViewLayoutContainer, which is set once a grid has been built.
        if (requestCode == DELETE_BOOK_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            getGridViewForRefresh(gridViewLayoutContainer);
        }
    }

    /**
     * Looks at dir's own listing and returns the first file whose name ends in ".pdf". It returns
     * dir itself when no entry qualifies or when listFiles returns null, as it does for a path
     * that is not a readable directory.
     */
    public File walkdir(File dir) {
        String pdfPattern = ".pdf";
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(pdfPattern)) {
                        return listFile[i];
                    }
                }
            }
        }
        return dir;
    }

    /**
     * Callback type through which a grid view that has been found is handed to a listener.
     */
    public interface ExpandableHeightGridViewSearch {
        public void gridViewFound(ExpandableHeightGridView gridView);
    }
}
