/*
 * Keeps a queue of pending book downloads in its own SQLite database, one row per stored entry
 * holding the book id, target folder, two download links, release date and a full-version flag.
 * Rows are added with storeBookInQuerry, read back either as the distinct set of queued ids or as
 * every row for one id, and removed per id or all at once. The table has no key or unique
 * constraint, so storing the same id twice leaves two rows, and the id listing uses DISTINCT to
 * collapse them.
 */
package com.cyvalor.mdn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadingQueryDB extends SQLiteOpenHelper {

    private final String DownloadingQueryDB_TABLE_NAME = "DownloadingQueryDB";

    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";
    protected final String COMMA_SEP = ",";

    /**
     * Lists each queued id once even when several rows share it.
     */
    private final String SQL_SELECT_Query_BOOK_NO_REPEAT = "SELECT DISTINCT id from " + DownloadingQueryDB_TABLE_NAME;
    private final String SQL_SELECT_Query_ENTRIES = "SELECT * from " + DownloadingQueryDB_TABLE_NAME + " where id=?";

    /**
     * The column names come from static compile-time constants, so they are already set when this
     * instance field is built, even though they are declared further down.
     */
    private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + DownloadingQueryDB_TABLE_NAME +
            " (id" + TEXT_TYPE + COMMA_SEP +

            MAIN_FOLDER + TEXT_TYPE + COMMA_SEP +
            MAIN_DL_LINK + TEXT_TYPE + COMMA_SEP +
            MAIN_DL_URL_LINK + TEXT_TYPE + COMMA_SEP +

            MAIN_RELEASE_DATE + TEXT_TYPE + COMMA_SEP +
            IS_FULL_VERSION + TEXT_TYPE + " )";

    private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + DownloadingQueryDB_TABLE_NAME;

    /**
     * Raising this number makes Android call onUpgrade, which discards every queued row.
     */
    public static final int DownloadingQueryDBDATABASE_VERSION = 1;
    public static final String DownloadingQueryDB_DATABASE_NAME = "DownloadingQueryDB.db";

    public static final String MAIN_FOLDER         = "folder";//folder name

    public static final String MAIN_DL_LINK        = "dlURL";//main dl linkURL
    public static final String MAIN_DL_URL_LINK    = "mUrls";
    public static final String MAIN_RELEASE_DATE   = "releaseDate";
    public static final String IS_FULL_VERSION     = "isFullversion"; //store "true" or "false"


    public DownloadingQueryDB(Context context) {
        super(context, DownloadingQueryDB_DATABASE_NAME, null, DownloadingQueryDBDATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated empty, so no queued entry survives a version change.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Returns null instead of an empty cursor when nothing is queued, so callers must test for
     * null and close any cursor they receive.
     */
    public Cursor getAllQueryBookNoRepeat() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery(SQL_SELECT_Query_BOOK_NO_REPEAT, null);

        if (res == null || res.getCount() <= 0) {
            if (res != null)
                res.close();
            res = null;
        }

        return res;
    }

    public Cursor getAllQueryBookDownloadList(String ID) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Every row stored under this id is returned, one per storeBookInQuerry call that used it.
        Cursor res = db.rawQuery(SQL_SELECT_Query_ENTRIES, new String[] {ID});

        Log.v("Query book", ID + " total Count: " + String.valueOf(res.getCount()));

        // Follows the same null-for-empty rule as getAllQueryBookNoRepeat.
        if (res.getCount() <= 0) {
            res.close();
            res = null;
        }

        return res;
    }

    /**
     * True when at least one row matched; all rows sharing the id are deleted together.
     */
    public boolean removeFromQuery (String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete(DownloadingQueryDB_TABLE_NAME, "id=?", new String[] {bookId}) > 0;
    }

    public boolean removeAllPaddingItemFromQuery () {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where-clause deletes every row; the result is false when the table was already
        // empty.
        return db.delete(DownloadingQueryDB_TABLE_NAME, null, null) > 0;
    }

    public boolean storeBookInQuerry(String bookID, String mainFolder, String mainDLLink,
                                     String mainDLURL, String releaseDate, boolean isFullVersion) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("id", bookID);

        contentValues.put(MAIN_FOLDER, mainFolder);
        contentValues.put(MAIN_DL_LINK, mainDLLink);
        contentValues.put(MAIN_DL_URL_LINK, mainDLURL);
        contentValues.put(MAIN_RELEASE_DATE, releaseDate);
        // The flag is stored as the text "true" or "false", so readers compare strings rather than
        // numbers.
        contentValues.put(IS_FULL_VERSION, String.valueOf(isFullVersion));

        db.insert(DownloadingQueryDB_TABLE_NAME, null, contentValues);

        return true;
    }
}
