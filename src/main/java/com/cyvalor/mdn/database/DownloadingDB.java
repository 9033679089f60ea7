/*
 * Tracks books whose download is in progress, with one row per request holding the book id, a
 * download-manager ID and the expected byte count. storeBookOnClick records a request, the lookups
 * read rows back by book id or download ID, and removeBook or removeDownloadID clear them.
 * getDownloadingSize and isFullVersion read only rows stored with download ID 0 and compare their
 * download_size with the book's full size. Lookups return null instead of an empty cursor, and
 * callers must close any cursor they receive.
 */
package com.cyvalor.mdn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvalor.mdn.newspaper.Lots;

import java.util.Locale;

public class DownloadingDB extends
        SQLiteOpenHelper {

    /**
     * Database's configuration
     */
    public static final String DATABASE_NAME = "downloadingBook.db";
    public static final int DATABASE_VERSION = 1;
    public static final String DOWNLOAD_COUNT = "downloadCount";
    /**
     * Column holding the download-manager ID; getBookByDownloadId, removeDownloadID and the size
     * lookups filter on it.
     */
    public static final String DOWNLOAD_QUERY_ID = "downloadManagerQueryID";
    private final String TAG = getClass().getSimpleName();
    /**
     * Table's configuration
     */
    private final String TABLE_NAME = "downloadingBook";
    private final String TEXT_TYPE = " TEXT";
    private final String INTEGER_TYPE = " INTEGER";
    private final String COMMA_SEP = ",";
    private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME
            + " (" + "id" + TEXT_TYPE + COMMA_SEP
            + DOWNLOAD_QUERY_ID + INTEGER_TYPE + COMMA_SEP
            + "download_size" + INTEGER_TYPE + " )";
    private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
            + TABLE_NAME;
    private final String SQL_SELECT_ENTRIES = "SELECT * from " + TABLE_NAME
            + " where id=?";
    /**
     * Only rows stored with download ID 0 match, and getDownloadingSize reads its byte count from
     * the first of them.
     */
    private final String SQL_SELECT_ENTRIES_IS_FULL_VERSION = "SELECT * from " + TABLE_NAME
            + " where id=? AND downloadManagerQueryID=0";
    private final String SQL_SELECT_ENTRIES_TOTAL_DOWNLOADING_SIZE = "SELECT * from " + TABLE_NAME
            + " where id=? AND downloadManagerQueryID=0";
    private final String SQL_SELECT_ENTRIES_BY_DOWNLOAD_ID = "SELECT * from " + TABLE_NAME
            + " where downloadManagerQueryID=%d";
    private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from "
            + TABLE_NAME;
    private final String SQL_SELECT_ALL_ENTRIES_NO_REPEAT = "SELECT DISTINCT "
            + "id" + " from "
            + TABLE_NAME;
    private final String DATABASE_ALTER_COLUMN = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN " + DOWNLOAD_COUNT + " INTEGER_TYPE;";
    /**
     * Shared instance. getDownloadingSize reads through it directly, so getInstance must have run
     * before that method is used.
     */
    private static DownloadingDB db;

    public DownloadingDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DownloadingDB getInstance(Context context) {
        if (db == null) {
            db = new DownloadingDB(context);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Only logs the two versions; the table and its rows stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Old version", oldVersion + " new version " + newVersion);
    }

    public synchronized Cursor getBook(String ID) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES, new String[]{String.valueOf(ID)});
        Log.v(TAG, ID + " total Count: " + String.valueOf(res.getCount()));

        if (res.getCount() <= 0) {
            res.close();
            res = null;
        }

        return res;
    }

    /**
     * Compares the book's total size string with the stored size converted to text. For example,
     * "5000" against a stored 5000 gives true. With no matching row the stored size is 0, so the
     * result is false unless the total is "0", and a total with leading zeros or spaces never
     * matches.
     */
    public synchronized boolean isFullVersion(Lots book) {

        boolean isFullVersion;
        Long currentDownloadFileSize = getDownloadingSize(book.getID());

        Log.v(TAG, book.getID() + " total Size in DB: " + String.valueOf(currentDownloadFileSize) + " book full size: " + book.getTotalFileSize());
        isFullVersion = book.getTotalFileSize().equals(String.valueOf(currentDownloadFileSize));

        return isFullVersion;
    }

    public synchronized Long getDownloadingSize(String bookID) {

        Long downloadingSize;

        SQLiteDatabase db = DownloadingDB.db.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_IS_FULL_VERSION,
                new String[]{String.valueOf(bookID)});

        // Reads only the first matching row, so further rows for the same book with download ID 0
        // are ignored.
        if (res.getCount() > 0) {

            res.moveToNext();
            int columnIndex = res.getColumnIndex("download_size");
            downloadingSize = res.getLong(columnIndex);
            Log.v(TAG, bookID + " total Size in DB: " + downloadingSize);
            res.close();

        }
        else {
            res.close();
            downloadingSize = 0L;
        }
        return downloadingSize;
    }

    public synchronized Cursor getBookByDownloadId(long download_id) {

        SQLiteDatabase db = this.getReadableDatabase();
        // Formatting %d under an English locale keeps the digits ASCII, so the SQL literal stays a
        // plain integer on devices set to other numeral systems.
        Locale locale = new Locale("en");

        String query = String.format(locale, SQL_SELECT_ENTRIES_BY_DOWNLOAD_ID, download_id);

        Cursor res = db.rawQuery(query, null);

        Log.v("View Downloading Booking by download_id ", String.valueOf(download_id) + " total Count: " + String.valueOf(res.getCount()));

        if (res.getCount() <= 0) {
            res.close();
            res = null;
        }

        return res;
    }

    public synchronized Cursor getAllBook() {

        Cursor res;
        SQLiteDatabase db = this.getReadableDatabase();

        res = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);

        if (res != null && res.getCount() <= 0) {
            res.close();
            res = null;
        }

        return res;
    }

    public synchronized Cursor getAllBookNoRepeat() {

        Cursor res;
        SQLiteDatabase db = this.getReadableDatabase();

        // DISTINCT yields each book id once, even when it has several download requests.
        res = db.rawQuery(SQL_SELECT_ALL_ENTRIES_NO_REPEAT, null);

        if (res != null && res.getCount() <= 0) {
            res.close();
            res = null;
        }

        return res;
    }

    public synchronized boolean removeBook(Lots book) {
        return removeBook(book.getID());
    }

    /**
     * Deletes every request row of the book, whatever its download ID.
     */
    public synchronized boolean removeBook(String bookID) {

        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete(TABLE_NAME, "id" + "=?",
                new String[]{String.valueOf(bookID)}) > 0;
    }

    public synchronized boolean removeDownloadID(long queryID) {

        SQLiteDatabase db = this.getWritableDatabase();

        // The long ID is written straight into the where clause, so every row holding that
        // download ID is deleted.
        return db.delete(TABLE_NAME, DOWNLOAD_QUERY_ID + "="
                + queryID, null) > 0;
    }

    /**
     * Always inserts a new row and returns true whatever insert reports. It stores the full size
     * when isFullVersion is set and the preview size otherwise. Both sizes come from Lots as
     * strings and go through Long.valueOf, which throws NumberFormatException on non-numeric text.
     */
    public synchronized boolean storeBookOnClick(Lots book, long downloadManagerID, boolean isFullVersion) {

        boolean result = true;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", book.getID());
        contentValues.put(DOWNLOAD_QUERY_ID, downloadManagerID);

        if (isFullVersion) {

            contentValues.put("download_size", Long.valueOf(book.getTotalFileSize()));
        }
        else {

            contentValues.put("download_size", Long.valueOf(book.getPreviewFileSize()));
        }

        Log.i("add book to downloading list", "BookID: " + book.getID() + " download ID: " + downloadManagerID + " isFullversion: " + isFullVersion);

        db.insert(TABLE_NAME, null, contentValues);

        return result;
    }
}
