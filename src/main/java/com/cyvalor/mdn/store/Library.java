/*
 * Shows the signed-in user's downloaded books as a column of titled grids, grouped either by
 * release date or by section according to a sort string kept in shared preferences. onResume
 * registers broadcast receivers for action mode on and off, menu actions and an in-process
 * "refresh-epaper" reload, then rebuilds the grids; onPause unregisters the same receivers and
 * finishes any action mode. Each rebuild clears the container, reads the group keys from
 * DownloadedBookDB, queries each group's books, drops those still downloading or queued, and adds
 * one LibrayAdapter-backed grid per non-empty group. A search Intent given through setSearchData
 * is consumed by clicking its matching item once during a rebuild.
 */
package com.cyvalor.mdn.store;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.newspaper.Lots;

import java.util.ArrayList;

public class Library extends Fragment implements StoreSortByListener {

    private ArrayList<Lots> books;
    private DownloadedBookDB db;
    private LibrayAdapter adapter;
    private final int GRID_VIEW_LAYOUT_CONTAINER_ID = R.id.store_edition_layout_container;
    private final int LIB_LAYOUT = R.layout.store_layout;
    /**
     * Used both as the preferences file name and as the key inside it; openDialog writes the same
     * "sortKEY" literal, so reload reads what the dialog stored.
     */
    public static final String LIBRARY_SORT_KEY = "sortKEY";
    /**
     * Global broadcast actions matched by the receivers registered in onResume.
     */
    public static final String LIBRARY_TURN_OFF_ACTION_MODE = "turnOffAction";
    public static final String LIBRARY_TURN_ON_ACTION_MODE = "turnOnAction";
    private View rootView;
    private LinearLayout gridViewContainer;
    private ArrayList<Lots> deleteList;
    private boolean updateActionModeCount;


    public Library() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LIB_LAYOUT, null);
        // Lets the root view take focus even in touch mode.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_download));
        Log.v("Analytics  .... ", "Download screen ");

        // Every group grid is added into this container, and it is emptied at the start of each
        // rebuild.
        gridViewContainer = (LinearLayout) rootView.findViewById(GRID_VIEW_LAYOUT_CONTAINER_ID);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here is undone in onPause; the two lists must stay in step, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        getActivity().registerReceiver(this.turnOnActionMode, new IntentFilter(LIBRARY_TURN_ON_ACTION_MODE));
        getActivity().registerReceiver(this.turnOffActionMode, new IntentFilter(LIBRARY_TURN_OFF_ACTION_MODE));
        getActivity().registerReceiver(this.spinnerController,
                new IntentFilter("com.cyvalor.mdn.spinnerFilter"));

        // Registered with LocalBroadcastManager, so only "refresh-epaper" broadcasts sent within
        // this process trigger a reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                reloadBoardcastReceiver,
                new IntentFilter("refresh-epaper"));

        // Rebuilds on every resume so the grids match the databases as they stand when the
        // fragment comes back.
        reload();
    }

    private boolean actionModeOn = false;
    /**
     * Checks the first item of each group's grid; see turnOnActionMode.
     */
    private BroadcastReceiver turnOnActionMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            turnOnActionMode(gridViewContainer);
        }
    };
    /**
     * Clears every checked item in every grid, then ends the action mode if one is held in mMode.
     */
    private BroadcastReceiver turnOffActionMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unselectAllItem(gridViewContainer);
            if (mMode != null) {
                mMode.finish();
            }
        }
    };
    /**
     * Dispatches on the "keyAction" extra: "sortAction" opens the sort dialog, "deleteAction"
     * opens LibDeleteListActivity, and anything else is ignored. The extra must be present, since
     * a switch on a null String throws NullPointerException.
     */
    private BroadcastReceiver spinnerController = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getStringExtra("keyAction")) {
                case "sortAction":
                    openDialog();
                    break;
                case "deleteAction":
                    Intent deleteList = new Intent(getActivity(),
                            LibDeleteListActivity.class);
                    startActivity(deleteList);
                    break;
                default:
                    break;
            }

        }

        // Offers two choices with none preselected (-1); picking one stores the sort string,
        // rebuilds at once and closes the dialog.
        private void openDialog() {
            final CharSequence[] items = {getString(R.string.store_library_date), getString(R.string.store_library_layout)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.store_library_sort_by));
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    SharedPreferences sortText = getActivity().getSharedPreferences("sortKEY", Context.MODE_PRIVATE);
                    // Stores the sort-by title followed by the chosen label, so if the title were
                    // "Sort by" and the label "Date" the value would be "Sort byDate"; reload only
                    // tests whether this string contains the date label. commit writes
                    // synchronously before the rebuild below.
                    sortText.edit().putString(
                            "sortKEY",
                            getString(R.string.store_library_sort_by) + String.valueOf(items[item])).commit();
                    // Indices follow the order of items: 0 is the date label, 1 the layout label,
                    // which groups by section.
                    if (item == 0) {
                        initLibItemByDate();
                    } else if (item == 1) {
                        initLibItemBySection();
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    };


    /**
     * Reads the stored sort string, defaulting to the date label so the first run groups by date.
     * Any value containing the date label groups by date and every other value groups by section;
     * the containment test is needed because openDialog prefixes the label with the sort-by title.
     */
    @Override
    public void reload() {
        System.out.println("Honey : LibraryListener -> initLibItem");

        SharedPreferences sortText = getActivity().getSharedPreferences(LIBRARY_SORT_KEY, Context.MODE_PRIVATE);
        String currentSortBy = sortText.getString(LIBRARY_SORT_KEY, getString(R.string.store_library_date));
        if (currentSortBy.contains(getString(R.string.store_library_date))) {
            initLibItemByDate();
        } else {
            initLibItemBySection();
        }
        Log.v("ASD", currentSortBy + " " + currentSortBy.contains(getString(R.string.store_library_date)));
    }

    /**
     * Rebuilds when an in-process "refresh-epaper" broadcast arrives while the fragment is
     * resumed.
     */
    private BroadcastReceiver reloadBoardcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /**
     * Mirrors onResume by unregistering the same four receivers, so none of them fire while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(this.turnOnActionMode);
        getActivity().unregisterReceiver(this.turnOffActionMode);
        getActivity().unregisterReceiver(this.spinnerController);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                reloadBoardcastReceiver);

        // Ends any action mode so it does not stay on screen after the fragment is paused.
        if (mMode != null) {
            mMode.finish();
        }
    }

    /**
     * Walks the view tree from the given group, descending into each RelativeLayout (the template
     * each group grid is inflated into) and unchecking every position of each
     * ExpandableHeightGridView it finds. A null group does nothing, and other view types are
     * skipped.
     */
    private void unselectAllItem(ViewGroup viewGroup) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof RelativeLayout) {
                    unselectAllItem((ViewGroup) viewGroup.getChildAt(i));
                } else if (viewGroup.getChildAt(i) instanceof ExpandableHeightGridView) {
                    ExpandableHeightGridView gridView = (ExpandableHeightGridView) viewGroup
                            .getChildAt(i);
                    for (int j = 0; j < gridView.getAdapter().getCount(); j++) {
                        gridView.setItemChecked(j, false);
                        gridView.clearChoices();
                    }
                }
            }
        }
    }

    /**
     * Walks the tree like unselectAllItem but has no null check, so it relies on gridViewContainer
     * having been set in onCreateView, which runs before the receivers are registered in onResume.
     */
    private void turnOnActionMode(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof RelativeLayout) {
                turnOnActionMode((ViewGroup) viewGroup.getChildAt(i));
            } else if (viewGroup.getChildAt(i) instanceof ExpandableHeightGridView) {
                ExpandableHeightGridView gridView = (ExpandableHeightGridView) viewGroup
                        .getChildAt(i);
                updateActionModeCount = false;
                gridView.setItemChecked(0, true);
                gridView.clearChoices();
                // Once a grid is handled, the rest of this group's children are skipped; the
                // enclosing call's loop still moves on to the next RelativeLayout.
                break;
            }
        }
    }

    /**
     * Builds one grid per release date. A null cursor shows the empty-state panel; a cursor with
     * no columns or no rows returns with the container left empty and the panel untouched. For
     * each date row it queries that date's books, filters them and passes them to initLibGridView
     * without per-cell dates, since the date is already the header.
     */
    private void initLibItemByDate() {
        gridViewContainer.removeAllViews();
        db = new DownloadedBookDB(getActivity());
        // downloadingDB comes from getInstance and is closed on every exit path of this method;
        // any new early return needs the same close.
        DownloadingDB downloadingDB = DownloadingDB.getInstance(getActivity());
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());

        if (db == null || db.getAllBookReleaseDate(BaseActivity.currentUser.getUserID()) == null) {
            showNoLotsView(true);
            downloadingDB.close();
            return;
        }
        if (db.getAllBookReleaseDate(BaseActivity.currentUser.getUserID()).getColumnCount() == 0) {
            downloadingDB.close();
            return;
        }
        ArrayList<Lots> dbLotsArray = new ArrayList<Lots>();
        Cursor lotsCursor = db.getAllBookReleaseDate(BaseActivity.currentUser.getUserID());

        if (lotsCursor != null) {
            while (lotsCursor.moveToNext()) {
                dbLotsArray.add(new Lots(lotsCursor));
            }
            lotsCursor.close();
        }

        if (dbLotsArray.size() == 0) {
            downloadingDB.close();
            return;
        }
        for (int i = 0; i < dbLotsArray.size(); i++) {
            System.out.println("dbLotsArray: " + dbLotsArray.get(i).getReleaseDate());
            String releaseDate = dbLotsArray.get(i).getReleaseDate();
            ArrayList<Lots> tempLotsArray = new ArrayList<>();
            Cursor tempLotsCursor = db.getAllBookDates(releaseDate,
                    BaseActivity.currentUser.getUserID());

            while (tempLotsCursor.moveToNext()) {
                // Guests see downloaded previews; otherwise skip books still downloading or queued
                if (BaseActivity.currentUser.getUserName().equals("GUEST") && BaseActivity.isPreviewVersionDownloaded(getActivity(), new Lots(tempLotsCursor))) {
                    tempLotsArray.add(new Lots(tempLotsCursor));
                } else if (downloadingDB.getBook(tempLotsCursor.getString(tempLotsCursor
                        .getColumnIndex("id"))) == null
                        && downloadingQueryDB.getAllQueryBookDownloadList(tempLotsCursor
                        .getString(tempLotsCursor.getColumnIndex("id"))) == null) {
                    tempLotsArray.add(new Lots(tempLotsCursor));
                }

            }
            tempLotsCursor.close();

            // Empty lists are passed as well; initLibGridView adds nothing for them, so a date
            // whose books are all filtered out gets no header.
            initLibGridView(tempLotsArray, dbLotsArray.get(i).getReleaseDate(), false);
        }
        downloadingDB.close();
    }

    /**
     * Fills in the empty-state panel's text and button on each call; the button sends a global
     * "change_tag" broadcast. isEmpty true shows the panel and false hides it.
     */
    private void showNoLotsView(boolean isEmpty) {
        LinearLayout no_subscriptionLayout = (LinearLayout) rootView.findViewById(R.id.store_edition_no_subscription);
        TextView infoText = (TextView) rootView.findViewById(R.id.no_sub_text);
        infoText.setText(R.string.library_no_lots_download);
        Button goSubButton = (Button) rootView.findViewById(R.id.go_to_sub);
        goSubButton.setText(R.string.library_go_store_button_text);
        goSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("change_tag"));
            }
        });

        if (isEmpty) {
            no_subscriptionLayout.setVisibility(View.VISIBLE);
        } else {
            no_subscriptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as initLibItemByDate, but the groups come from getAllBookBySection and each grid
     * is titled with the section name.
     */
    private void initLibItemBySection() {
        gridViewContainer.removeAllViews();
        db = new DownloadedBookDB(getActivity());
        DownloadingDB downloadingDB = DownloadingDB.getInstance(getActivity());
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());

        if (db == null || db.getAllBookBySection(BaseActivity.currentUser.getUserID()) == null) {
            showNoLotsView(true);
            downloadingDB.close();
            return;
        }
        if (db.getAllBookBySection(BaseActivity.currentUser.getUserID()).getColumnCount() == 0) {
            downloadingDB.close();
            return;
        }

        ArrayList<Lots> dbLotsArray = new ArrayList<Lots>();
        Cursor lotsCursor = db.getAllBookBySection(BaseActivity.currentUser.getUserID());

        if (lotsCursor != null) {
            while (lotsCursor.moveToNext()) {
                dbLotsArray.add(new Lots(lotsCursor));
            }
            lotsCursor.close();
        }
        if (dbLotsArray.size() == 0) {
            downloadingDB.close();
            return;
        }
        for (int i = 0; i < dbLotsArray.size(); i++) {
            System.out.println("dbLotsArray: " + dbLotsArray.get(i).getSectionName());
            String sectionName = dbLotsArray.get(i).getSectionName();
            ArrayList<Lots> tempLotsArray = new ArrayList<Lots>();
            Cursor tempLotsCursor = db.getAllBookSection(sectionName, BaseActivity.currentUser.getUserID());
            while (tempLotsCursor.moveToNext()) {
                // Guests see downloaded previews; otherwise skip books still downloading or queued
                if (BaseActivity.currentUser.getUserName().equals("GUEST") && BaseActivity.isPreviewVersionDownloaded(getActivity(), new Lots(tempLotsCursor))) {
                    tempLotsArray.add(new Lots(tempLotsCursor));
                } else if (downloadingDB.getBook(tempLotsCursor.getString(tempLotsCursor
                        .getColumnIndex("id"))) == null
                        && downloadingQueryDB.getAllQueryBookDownloadList(tempLotsCursor
                        .getString(tempLotsCursor.getColumnIndex("id"))) == null) {
                    tempLotsArray.add(new Lots(tempLotsCursor));
                }
            }
            tempLotsCursor.close();
            // showDate is true here because one section can span several release dates, so each
            // cell adds its date under the title.
            initLibGridView(tempLotsArray, dbLotsArray.get(i).getSectionName(), true);
        }
        downloadingDB.close();
    }

    /**
     * Null or empty lists add nothing. Otherwise it inflates the group template, sets its title,
     * attaches a new LibrayAdapter, appends the group to gridViewContainer and wires the clicks.
     * The adapter and gridviewTemp fields are overwritten on each call, so after a rebuild they
     * refer to the last group added.
     */
    private void initLibGridView(ArrayList<Lots> dbLotsArray, String GridViewTitle, boolean showDate) {
        deleteList = new ArrayList<>();
        if (dbLotsArray == null) {

        } else if (dbLotsArray.size() == 0) {

        } else {
            RelativeLayout parrentView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                    R.layout.edition_store_gridview_template_layout, null);
            TextView title = (TextView) parrentView
                    .findViewById(R.id.store_edition_title);
            title.setText(GridViewTitle);
            title.setVisibility(View.VISIBLE);
            gridviewTemp = (ExpandableHeightGridView) parrentView
                    .findViewById(R.id.store_edition_gridView);
            adapter = new LibrayAdapter(getActivity(), dbLotsArray, this, showDate);
            gridviewTemp.setAdapter(adapter);
            gridviewTemp.setExpanded(true);
            gridViewContainer.addView(parrentView);

            // NewsPaperGridViewEventCallBack is an inner class of ExpandableHeightGridView, so it
            // is created through gridviewTemp.new with this grid as the enclosing instance; all
            // five callbacks here do nothing.
            gridviewTemp.setOnItemClickListener(gridviewTemp.new NewsPaperGridViewEventCallBack() {
                @Override
                public void cancelDownloadPDF(Lots lots, View view) {
                }

                @Override
                public void DownloadingPDF(Lots lots, View view) {

                }

                @Override
                public void openPDF(Lots lots, View view) {

                }

                @Override
                public void purchasePDF(Lots lots, View view) {

                }

                @Override
                public void startDownloadPDF(Lots lots, View view) {
                }
            });
            // Runs after the adapter is set, so getCount and getItem see this group's books.
            autoClickOnSearchResultItem(gridviewTemp, adapter);
            gridviewTemp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long-pressing any item opens the delete list screen instead of selecting the
                    // item; returning true consumes the press so no ordinary click follows.
                    Intent deleteList = new Intent(getActivity(), LibDeleteListActivity.class);
                    startActivity(deleteList);
                    return true;
                }
            });

        }

    }

    private ExpandableHeightGridView gridviewTemp;
    private ActionMode mMode;
    private ActionMode ActivityMode;

    /**
     * Looks for the item whose getID equals the "mag_id" extra of searchData and clicks the first
     * match. searchData is then cleared, so the click happens once even though this runs for every
     * group grid of a rebuild. If no group holds the ID, or the extra is absent so equals returns
     * false, searchData stays set and the search is tried again on the next rebuild.
     */
    private void autoClickOnSearchResultItem(ExpandableHeightGridView gridviewTemp, LibrayAdapter adapter) {
        /**
         * Auto click
         */

        if (searchData != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                boolean isIDFound = adapter.getItem(i).getID()
                        .equals(searchData.getStringExtra("mag_id"));
                if (isIDFound) {
                    // The clicked view is getChildAt(i), the i-th child currently attached to the
                    // grid, and the id is the adapter's, which is 0 for every position.
                    gridviewTemp.performItemClick(
                            gridviewTemp.getChildAt(i),
                            i,
                            adapter.getItemId(i)
                    );

                    searchData = null;
                    return;
                }
            }
        }

    }

    /**
     * Holds a pending search Intent from setSearchData until autoClickOnSearchResultItem clicks
     * its match.
     */
    public Intent searchData;


    /**
     * Rebuilds by date without writing the stored sort string, so the next reload still follows
     * the saved choice.
     */
    @Override
    public void sortByDate() {
        System.out.println("Honey : LibraryListener -> SortByDate");
        initLibItemByDate();
    }

    /**
     * Like sortByDate, this changes only the current grids and not the stored sort string.
     */
    @Override
    public void sortBySection() {
        System.out.println("Honey : LibraryListener -> SortBySection");
        initLibItemBySection();
    }

    /**
     * Takes effect only on the next rebuild, because the match is looked for while grids are
     * built; onResume triggers one such rebuild.
     */
    public void setSearchData(Intent searchData) {
        this.searchData = searchData;
    }

}
