/*
 * Keeps a local SQLite table of (id, userID, page) text rows, opened through SQLiteOpenHelper,
 * which creates the table on first use. Rows are added by updateBook and read back by id and page
 * or all at once. They are removed per id and page, per id, or all together. The table has no key
 * or unique constraint, so the same id and page may be stored more than once.
 */
package com.cyvalor.mdn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineRemoveFavoriteDB extends SQLiteOpenHelper{

    public static final int DATABASE_VERSION = 1;
    /**
     * Database file name passed to SQLiteOpenHelper; changing it points the helper at a new, empty
     * database.
     */
    private static String OFFLINE_REMOVE_FAVORITE_DATABASE_NAME = "offline_remove_favorite.db";
    private static String OFFLINE_REMOVE_FAVORITE_TABLE_NAME = "OfflineRemoveFavoriteBook";

    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";
    protected final String COMMA_SEP = ",";

    public OfflineRemoveFavoriteDB(Context context) {

        super(context, OFFLINE_REMOVE_FAVORITE_DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * All three columns are TEXT, so ids and pages are compared as strings in the WHERE clauses
     * below.
     */
    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME + " (" +
                    "id" + TEXT_TYPE + COMMA_SEP +
                    "userID" + TEXT_TYPE + COMMA_SEP +
                    "page" + TEXT_TYPE + " )";

    private final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME;


    private final String SQL_SELECT_ENTRIES =
            "SELECT * from " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME + " where id" + "=?" + " AND page" + "=?" ;

    private final String SQL_SELECT_ALL_ENTRIES =
            "SELECT * from " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME;


    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Returns the cursor open and possibly empty, positioned before the first row; the caller must
     * close it.
     */
    public synchronized Cursor getBook(String ID, String page) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES, new String[]{String.valueOf(ID), String.valueOf(page)});
        return res;
    }

    /**
     * Unlike getBook, an empty result comes back as null rather than an empty cursor, so callers
     * must null-check before reading.
     */
    public Cursor getAllBook() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null );
        if(res.getCount() <= 0){
            res.close();
            res = null;
        }
        return res;
    }

    /**
     * Returns true when at least one row matched both id and page; with duplicates, every matching
     * row is deleted.
     */
    public boolean deleteBook(String bookID, String page){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME,"id=? AND page=?", new String[]{bookID, page})>0;
    }


    public boolean deleteAllBook(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME,null, null)>0;
    }


    /**
     * Deletes every row for the id whatever its page, e.g. rows (A,1) and (A,2) both go for id
     * "A".
     */
    public boolean deleteBook(String bookId){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, "id=?", new String[]{bookId})>0;
    }

    /**
     * Always inserts a new row and returns true; an earlier row with the same id and page is left
     * in place, not replaced.
     */
    public boolean updateBook(String bookID, String bookPage, String userID){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues;
        contentValues = new ContentValues();
        contentValues.put("id", bookID);
        contentValues.put("userID", userID);
        contentValues.put("page", bookPage);

        db.insert(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, null, contentValues);

        return true;
    }
}
