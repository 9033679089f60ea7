/*
 * Screen for deleting downloaded lots. onCreate sets up the shared layout, routes back and delete
 * clicks, loads finished downloads into the grid, then fills the delete spinner. Tapping a cell
 * toggles both the adapter's selected positions and deleteList. The delete button or the spinner's
 * first entry confirms and deletes deleteList, and the second entry first fills deleteList with
 * every item. After a confirmed delete the activity finishes with result -1 through a simulated
 * back click; backing out without deleting returns 0.
 */
package com.cyvalor.mdn.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.newspaper.Lots;

import java.io.File;
import java.util.ArrayList;

public class LibDeleteListActivity extends GridViewListActivity {
    private DownloadedBookDB db;
    private LibDeleteAdapter adapter;
    private ArrayList<Lots> deleteList;
    /**
     * Result code for the caller: 0 until a confirmed delete sets it to -1.
     */
    private int deleteBookFlag = 0;
    private ExternalStorageHelper storeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayoutView(this);
        this.storeHelper = ExternalStorageHelper.init(this);
        initActionBarClickEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backImg:
                        // Sends deleteBookFlag as the result so the caller can tell whether a
                        // delete was confirmed.
                        setResult(deleteBookFlag);
                        finish();
                        break;
                    case R.id.delete_book:
                        // With nothing selected, the delete button does nothing and no dialog
                        // appears.
                        if (deleteList.size() != 0) {
                            conformAlert();
                        }
                        break;
                }
            }
        });
        initLibItemByDate();
        initSpinner();
    }

    private void initSpinner() {
        ((Spinner) findViewById(R.id.delete_book_spinner)).setAdapter(new CustomSpinnerAdapter(this,
                new String[]{getString(R.string.store_delete_selected), getString(R.string.store_delete_all)},
                new int[]{R.drawable.delete_icon, R.drawable.delete_icon}));

        ((Spinner) findViewById(R.id.delete_book_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 confirms deleting the current selection; position 1 confirms deleting
                // every item in the grid.
                switch (position) {
                    case (0):
                        Log.v("deleteList", String.valueOf(deleteList.size()));
                        if (deleteList.size() != 0) {
                            conformAlert();
                        }
                        break;
                    case (1):
                        conformDeleteAll();
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.v("deleteList", "aswdjkls");
            }
        });
        ((Spinner) findViewById(R.id.delete_book_spinner)).setSelection(-1, false);
    }

    protected void conformAlert() {
        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this);

        deleteAlert.setTitle(R.string.dialog_delete_title);
        deleteAlert.setMessage(R.string.dialog_delete_message);
        deleteAlert.setPositiveButton(R.string.dialog_ok, confirmDeleteClickListener);
        deleteAlert.setNegativeButton(R.string.dialog_cancel, null);
        deleteAlert.show();
    }

    protected void conformDeleteAll() {
        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this);

        deleteAlert.setTitle(R.string.dialog_delete_title);
        deleteAlert.setMessage(R.string.dialog_delete_all_message);
        deleteAlert.setPositiveButton(R.string.dialog_ok, confirmDeleteAllClickListener);
        deleteAlert.setNegativeButton(R.string.dialog_cancel, null);
        deleteAlert.show();
    }

    private void initLibItemByDate() {
        db = new DownloadedBookDB(LibDeleteListActivity.this);
        DownloadingDB downloadingDB = DownloadingDB.getInstance(LibDeleteListActivity.this);
        DownloadingQueryDB downloadQueryDB = new DownloadingQueryDB(LibDeleteListActivity.this);
        ArrayList<Lots> dbLotsArray = new ArrayList<Lots>();

        // Keeps only books from the downloaded-book DB that are in neither the downloading DB nor
        // the download query DB, so books still downloading or queued are not offered. A null
        // cursor, or one with no columns, gives an empty grid.
        Cursor lotsCursor = db != null ? db.getAllBookSortByDate() : null;
        if (lotsCursor != null && lotsCursor.getColumnCount() != 0) {

            if (lotsCursor != null) {
                while (lotsCursor.moveToNext()) {
                    if (downloadingDB.getBook(lotsCursor.getString(lotsCursor.getColumnIndex("id"))) == null) {
                        if (downloadQueryDB.getAllQueryBookDownloadList(lotsCursor.getString(lotsCursor.getColumnIndex("id"))) == null) {
                            dbLotsArray.add(new Lots(lotsCursor));
                        }
                    }
                }
            }
        }

        // The cursor is closed whether or not any rows were read.
        if (lotsCursor != null) {
            lotsCursor.close();
        }
        // initListView builds a new deleteList and a new adapter, so reloading also clears any
        // selection.
        initListView(dbLotsArray, "Library");
    }

    private void initListView(ArrayList<Lots> dbLotsArray, String test) {
        // A new list on each load, so selections from an earlier load don't carry over.
        deleteList = new ArrayList<Lots>();

        adapter = new LibDeleteAdapter(this, R.layout.lib_delete_row, dbLotsArray, getMainGridView());
        getMainGridView().setAdapter(adapter);
        getMainGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position set and deleteList are toggled together: the set drives the
                // checkbox drawing, while the list holds the Lots to delete and relies on Lots
                // equality for contains and remove.
                if (adapter.getSelecedItem().contains(position)) {
                    adapter.getSelecedItem().remove(position);
                } else {
                    adapter.getSelecedItem().add(position);
                }

                // Redraws the rows so the tapped cell's checkbox shows its new state.
                adapter.notifyDataSetChanged();

                Lots book = (Lots) adapter.getItem(position);
                if (!deleteList.contains(book)) {
                    Log.v("deleteList", "add");
                    deleteList.add(book);
                } else {
                    Log.v("deleteList", "remove");
                    deleteList.remove(book);
                }
            }
        });
    }

    DialogInterface.OnClickListener confirmDeleteClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes each queued lot in order, then reloads the grid from the databases; with an
            // empty list neither step runs.
            if (deleteList.size() > 0) {
                for (int i = 0; i < deleteList.size(); i++) {
                    System.out.println("Honey: DeleteBooks -> " + deleteList.get(i).getID());
                    deleteBook(deleteList.get(i));
                }

                initLibItemByDate();
            }
            // The flag becomes -1 even when the list was empty, and the back click then finishes
            // the activity with it.
            deleteList.clear();
            deleteList = new ArrayList<Lots>();
            deleteBookFlag = -1;
            ((ImageView) findViewById(R.id.backImg)).performClick();
        }
    };

    DialogInterface.OnClickListener confirmDeleteAllClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Replaces the selection with every adapter item, so a grid of 5 cells queues 5 lots
            // whatever was ticked, then runs the same confirm path.
            deleteList = new ArrayList<Lots>();
            for (int i = 0; i < adapter.getCount(); i++) {
                Lots book = (Lots) adapter.getItem(i);
                deleteList.add(book);
            }
            confirmDeleteClickListener.onClick(dialog, which);
        }
    };

    private void deleteBook(Lots book) {
        File fo = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // Only this folder is removed: for example release date D and id 42 give "D/draft/42"
        // under the chosen storage root.
        String filePath = String.format("%s/draft/%s", book.getReleaseDate(), book.getID());
        String useExternalStorageFlag = storeHelper.getUseExternalStorageFlag();
        File fi = null;
        if (useExternalStorageFlag != null && useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            fi = new File(storeHelper.getExternalStoragePath(), filePath);
            Log.v("delete", String.valueOf(useExternalStorageFlag != null ? true : false) + " " + String.valueOf(storeHelper.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)));
        } else {
            fi = new File(fo, filePath);
            Log.v("delete", "else statement");
        }

        // Database entries are removed only when the folder existed, and the downloading-DB entry
        // only when db.deleteBook reports success.
        if (fi.exists()) {
            DeleteRecursive(fi);
            if (db.deleteBook(book)) {
                DownloadingDB downloadingDB = DownloadingDB.getInstance(this);
                downloadingDB.removeBook(book);
            }
        }
    }

    /**
     * Deletes children before their parent, because File.delete does not remove a directory that
     * still has contents.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }
}
