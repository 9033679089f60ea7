/*
 * Base list adapter over a list of Lots items that supplies the count, the item and the position
 * as the id, and gives subclasses per-row status checks. The status helpers look the row's ID up
 * in local tables: the downloaded-book table, a per-user download query, and the downloading table
 * followed by the queued-download table. Each check opens at least one cursor of its own, so
 * calling them while rendering rows costs database work for every row and every check.
 */
package com.cyvalor.mdn.store;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.widget.BaseAdapter;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.newspaper.Lots;

import java.util.ArrayList;

public abstract class NewsArrayAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference rather than a copy, so changes to it reach getCount and
     * getItem once notifyDataSetChanged is called.
     */
    protected ArrayList<? extends Lots> result;
    protected Context context;

    public NewsArrayAdapter(FragmentActivity mainActivity, ArrayList<? extends Lots> prgmNameList) {
        this.result = prgmNameList;
        this.context = mainActivity;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an item if the list is
        // reordered.
        return position;
    }

    @Override
    public Lots getItem(int position) {
        return result.get(position);
    }

    /**
     * Scans every downloaded-book row in turn and compares its id column with this row's ID. It
     * returns false when there is no cursor or no match, and it closes the cursor on both exit
     * paths.
     */
    protected boolean isBookDownloaded(int position) {
        DownloadedBookDB db = DownloadedBookDB.getInstance(this.context);
        Cursor bookDB = db.getAllBook();
        if (bookDB != null) {
            while (bookDB.moveToNext()) {
                String ID = bookDB.getString(bookDB.getColumnIndex("id"));
                if (result.get(position).getID().equals(ID)) {
                    bookDB.close();
                    return true;
                }
            }
            bookDB.close();
            return false;
        }
        return false;
    }

    protected boolean isBookPossibleToDownload(int position) {
        // Whether a book can be downloaded comes from the edition reached through the item's
        // category and section chain; a null link anywhere in that chain throws.
        return result.get(position).getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey();
    }

    /**
     * Returns true whenever the per-user query gives back a cursor, whatever its row count. It
     * needs BaseActivity.currentUser to be set.
     */
    protected boolean isUserHavePermissionToView(int position) {
        DownloadedBookDB db = DownloadedBookDB.getInstance(context);
        Cursor bookDB = db.isUserDownloadBook(result.get(position).getID(), BaseActivity.currentUser.getUserID());
        if (bookDB != null) {
            bookDB.close();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the active downloading table first and then the queued downloads, returning true if
     * the ID is in either.
     */
    protected boolean isBookDownloading(int position) {
        DownloadingDB db = DownloadingDB.getInstance(context);
        Cursor bookDB = db.getAllBook();
        if (bookDB != null) {
            while (bookDB.moveToNext()) {
                String ID = bookDB.getString(bookDB.getColumnIndex("id"));
                if (result.get(position).getID().equals(ID)) {
                    bookDB.close();
                    db.close();
                    return true;
                }
            }
            bookDB.close();
            db.close();
        } else {
            // With no cursor from the downloading table, the check ends here and never looks at
            // the queue.
            db.close();
            return false;
        }

        // Not in the downloading table; check the queued downloads as well
        DownloadingQueryDB db1 = new DownloadingQueryDB(context);
        Cursor bookDB1 = db1.getAllQueryBookNoRepeat();
        if (bookDB1 == null) {
            db1.close();
            return false;
        }
        while (bookDB1.moveToNext()) {
            String ID = bookDB1.getString(bookDB1.getColumnIndex("id"));
            if (result.get(position).getID().equals(ID)) {
                bookDB1.close();
                db1.close();
                return true;
            }
        }
        db1.close();
        bookDB1.close();
        return false;
    }

}
