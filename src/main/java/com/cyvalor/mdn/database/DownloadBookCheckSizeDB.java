/*
 * Stores one SQLite row per downloaded item (a Lots) in a table where every column is TEXT,
 * including the full and preview file sizes, release date, section name and owning user ID.
 * Callers get a process-wide instance from getInstance, add rows with updateBook, and read sizes,
 * release dates or cursors filtered by id, user, date or section. Queries filtered by user also
 * return rows whose userID is 'GUEST'. When summing sizes, the full size counts for rows owned by
 * the current user and the preview size counts for all other rows. Most cursor-returning methods
 * return null when nothing matches; otherwise they hand the open cursor to the caller to close.
 */
package com.cyvalor.mdn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.newspaper.Lots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DownloadBookCheckSizeDB extends SQLiteOpenHelper{

    /**
     * Singleton built from the first Context passed to getInstance.
     */
    private static DownloadBookCheckSizeDB db;
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "downloadedBookCheckSize.db";

    private static final String TAG = "DownloadedBookCheckSizeDB";

    /**
     * Set only by the one-argument constructor, which getInstance uses; updateBook passes it to
     * URLHelp.
     */
    private Context context;

    private final String TABLE_NAME = "downloadedBookCheckSize";

    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";
    protected final String COMMA_SEP = ",";

    /**
     * The table has no primary key or unique constraint, so inserting the same id twice stores two
     * rows. Sizes are stored as text, and getMultiBookTotalSize parses them back.
     */
    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "arrangeid" + TEXT_TYPE + COMMA_SEP +
                    "id" + TEXT_TYPE +COMMA_SEP+
                    "sku_id" + TEXT_TYPE +COMMA_SEP+
                    "title" + TEXT_TYPE +COMMA_SEP+
                    "thumbnail" + TEXT_TYPE +COMMA_SEP+
                    "cover" + TEXT_TYPE +COMMA_SEP+
                    "item_date" + TEXT_TYPE +COMMA_SEP+
                    "date" + TEXT_TYPE +COMMA_SEP+
                    "updated" + TEXT_TYPE +COMMA_SEP+
                    "price" + TEXT_TYPE +COMMA_SEP+
                    "status" + TEXT_TYPE +COMMA_SEP+
                    "issues" + TEXT_TYPE +COMMA_SEP+
            "edicategory_id" + TEXT_TYPE +COMMA_SEP+
            "lotcategory_id" + TEXT_TYPE +COMMA_SEP+
            "desc" + TEXT_TYPE +COMMA_SEP+
                    "content" + TEXT_TYPE +COMMA_SEP+
                    "size" + TEXT_TYPE +COMMA_SEP+
                    "preview_size" + TEXT_TYPE +COMMA_SEP+
                    "section_name" + TEXT_TYPE +COMMA_SEP+
                    "userID" + TEXT_TYPE +
            " )";

    private final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS "+TABLE_NAME;

    /**
     * The %s has no quotes of its own because callers fill it with a value already quoted by
     * sqlEscapeString.
     */
    private final String SQL_SELECT_ENTRIES =
            "SELECT * from "+TABLE_NAME+" where id=%s";

    private final String SQL_SELECT_ALL_ENTRIES =
            "SELECT * from "+TABLE_NAME;

    /**
     * item_date is TEXT, so rows sort by string comparison, not by date value.
     */
    private final String SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC =
            "SELECT * from "+TABLE_NAME+" ORDER BY item_date ASC";

    private final String SQL_SELECT_ALL_ENTRIES_BY_USER =
            "SELECT * from "+TABLE_NAME+" WHERE userID IN ('GUEST' , ? ) ";

    /**
     * GROUP BY yields one row per release date, newest first; for each group SQLite picks the
     * values of the other columns from one of that group's rows.
     */
    private final String SQL_SORT_ENTRIES_BY_DATE =
            "SELECT * from "+TABLE_NAME+" WHERE userID IN ('GUEST' , ? )  GROUP BY item_date ORDER BY item_date DESC";

    /**
     * Yields one row per section name; groups are ordered by the item_date of the row SQLite picks
     * for each group.
     */
    private final String SQL_SORT_ENTRIES_BY_SECTION =
            "SELECT * from "+TABLE_NAME+" WHERE userID IN ('GUEST' , ? )  GROUP BY section_name ORDER BY item_date DESC";

    private final String SQL_SELECT_ENTRIES_DATE =
            "SELECT * from "+TABLE_NAME+" WHERE item_date=? AND (userID=? OR userID='GUEST')";

    private final String SQL_SELECT_ENTRIES_SECTION =
            "SELECT * from "+TABLE_NAME+" WHERE section_name=? AND (userID=? OR userID='GUEST')";

    /**
     * This template carries its own quotes, so isUserDownloadBook doubles any single quotes in the
     * values instead of calling sqlEscapeString.
     */
    private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD =
            "SELECT * from "+TABLE_NAME+" WHERE id='%s' AND userID='%s'";


    public DownloadBookCheckSizeDB(Context context, String dbname, int version) {
        super(context, dbname , null, version);
    }

    public DownloadBookCheckSizeDB(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
        this.context = context;
    }

    public static DownloadBookCheckSizeDB getInstance(Context context) {
        if (db == null) {
            db = new DownloadBookCheckSizeDB(context);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * A version bump drops the table and recreates it empty, so every stored row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Returns the cursor even when no row matches; the caller must close it in both cases.
     */
    public synchronized Cursor getBook(String ID){
        SQLiteDatabase db = this.getReadableDatabase();

        // sqlEscapeString wraps the value in single quotes and doubles any inner quotes, so ID 12
        // becomes '12' and the query ends "where id='12'". The fixed English locale keeps the
        // formatting the same on every device.
        Object[] obj = {DatabaseUtils.sqlEscapeString(String.valueOf(ID))};
        Locale locale = new Locale("en");
        String query = String.format(locale, SQL_SELECT_ENTRIES, obj);

        Cursor res = db.rawQuery(query, null);

        return res;
    }

    /**
     * Returns each release date once across all rows whose id is in the array. An empty array
     * makes makePlaceholders throw.
     */
    public synchronized List<String> getReleaseDateByIdsNoRepeat(String[] id){
        List<String> releaseDateList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String query = "SELECT DISTINCT item_date from "+TABLE_NAME+" where id IN ("+makePlaceholders(id.length)+")";

        // The ids are bound to the ? placeholders in array order.
        Cursor cursor = db.rawQuery(query,id);

        Log.v(TAG, ">>>START Found release date");

        while(cursor.moveToNext()){
            String releaseDate = cursor.getString(cursor.getColumnIndex("item_date"));

            releaseDateList.add(releaseDate);

            Log.v(TAG, "Found release date="+releaseDate);
        }
        cursor.close();

        return releaseDateList;
    }

    /**
     * Sums sizes over every row whose id is in the array. For example, with ids {1, 2}, row 1
     * owned by the current user with size 500, and row 2 owned by 'GUEST' with preview_size 40,
     * the result is 540. Ids with no row add nothing; an id stored twice is counted twice.
     * Long.parseLong throws on text that is not a number.
     */
    public synchronized long getMultiBookTotalSize(String[] id){
        long totalPanddingSize = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        String SQL_FIND_NOT_FREE = "SELECT * from "+TABLE_NAME+" where id IN ("+makePlaceholders(id.length)+")";

        Log.v("HAHA", Arrays.toString(id));

        Cursor cursor = db.rawQuery(SQL_FIND_NOT_FREE,id);

        try {
            while(cursor.moveToNext()){
                String userID = cursor.getString(cursor.getColumnIndex("userID"));
                if(userID.equals(BaseActivity.currentUser.getUserID())){
                    totalPanddingSize+= Long.parseLong(cursor.getString(cursor.getColumnIndex("size")));
                }else{
                    totalPanddingSize+= Long.parseLong(cursor.getString(cursor.getColumnIndex("preview_size")));
                }
            }
        } finally {
            // The finally block closes the cursor even when parsing throws.
            cursor.close();
        }

        return totalPanddingSize;
    }

    /**
     * Builds the IN list of ? marks: for len 3 it returns "?,?,?", which is exactly len*2-1 = 5
     * characters, the builder's initial capacity.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Reads the size column of the first row with this id and returns 0 when no row exists. The
     * title variable only appears in the log line.
     */
    public synchronized Long getBookSize(String bookID){
        SQLiteDatabase db = this.getReadableDatabase();
        String title = "";

        Object[] obj = {DatabaseUtils.sqlEscapeString(String.valueOf(bookID))};
        Locale locale = new Locale("en");
        String query = String.format(locale, SQL_SELECT_ENTRIES, obj);

        Cursor res = db.rawQuery(query, null);
        Long totalSize;

        Log.v("View Book", bookID+" at "+title+" "+String.valueOf(res.getCount()));

        if(res.getCount()>0){
            res.moveToNext();
            int index = res.getColumnIndex("size");
            totalSize = res.getLong(index);
            Log.v("Check book size", bookID+" total Size in DB: "+totalSize);
            res.close();
        }else{
            res.close();
            totalSize = 0l;
        }

        return totalSize;
    }

    /**
     * Like getBookSize, but reads preview_size.
     */
    public synchronized Long getPreviewBookSize(String bookID){
        SQLiteDatabase db = this.getReadableDatabase();
        String title = "";

        Object[] obj = {DatabaseUtils.sqlEscapeString(String.valueOf(bookID))};
        Locale locale = new Locale("en");
        String query = String.format(locale, SQL_SELECT_ENTRIES, obj);

        Cursor res = db.rawQuery(query, null);
        Long totalSize;

        Log.v("View Book", bookID+" at "+title+" "+String.valueOf(res.getCount()));

        if(res.getCount()>0){
            res.moveToNext();
            int index = res.getColumnIndex("preview_size");
            totalSize = res.getLong(index);
            Log.v("Check book size", bookID+" total Size in DB: "+totalSize);
            res.close();
        }else{
            res.close();
            totalSize = 0l;
        }

        return totalSize;
    }

    /**
     * Returns every row, or null after closing the cursor when the table is empty.
     */
    public Cursor getAllBook(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);

        if(res.getCount()>0)
            return res;
        else {
            res.close();
            return null;
        }
    }

    /**
     * Returns rows owned by userID or by 'GUEST'.
     */
    public Cursor getAllBookByUser(String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES_BY_USER, new String[]{userID});

        if(res.getCount()>0)
            return res;
        else
            return null;
    }

    /**
     * Returns one row per release date that userID or 'GUEST' owns.
     */
    public Cursor getAllBookReleaseDate(String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SORT_ENTRIES_BY_DATE, new String[] {userID});

        if(res.getCount()>0)
            return res;
        else
            return null;
    }

    public Cursor getAllOrderByReleaseDate(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC, null);

        if(res.getCount()>0)
            return res;
        else
            return null;
    }

    /**
     * Returns one row per section for userID plus 'GUEST' rows, or null after closing the cursor
     * when there are none.
     */
    public Cursor getAllBookBySection(String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SORT_ENTRIES_BY_SECTION, new String[]{userID});

        if(res.getCount()>0)
            return res;
        else {
            res.close();
            return null;
        }
    }

    /**
     * Returns the rows of one release date that belong to userID or to 'GUEST'.
     */
    public Cursor getAllBookDates(String date, String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_DATE, new String[]{date, userID});

        if(res.getCount()>0)
            return res;
        else {
            res.close();
            return null;
        }
    }

    /**
     * Returns the rows of one section that belong to userID or to 'GUEST'.
     */
    public synchronized Cursor getAllBookSection(String section, String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_SECTION, new String[]{section,userID});

        if(res.getCount()>0)
            return res;
        else {
            res.close();
            return null;
        }
    }

    public Cursor getAllBookSortByDate(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Passing null columns selects every column, ordered by item_date descending as text.
        Cursor res = db.query(TABLE_NAME, null, null, null, null, null,  "item_date DESC");

        if(res.getCount()>0)
            return res;
        else
            return null;
    }

    /**
     * A non-null result means a row exists with this id and exactly this userID; unlike the other
     * user queries, 'GUEST' rows are not matched.
     */
    public synchronized Cursor isUserDownloadBook(String bookID, String userID){
        SQLiteDatabase db = this.getReadableDatabase();

        // Single quotes are doubled since the values go inside quoted literals
        Object[] obj = {String.valueOf(bookID).replace("'", "''"), String.valueOf(userID).replace("'", "''")};
        Locale locale = new Locale("en");
        String query = String.format(locale, SQL_SELECT_ENTRIES_USER_DOWNLOAD, obj);

        Cursor res = db.rawQuery(query,null);

        if(res.getCount()>0)
            return res;
        else {
            res.close();
            return null;
        }
    }

    /**
     * Deletes every row with the book's id, whatever its userID, and returns true if at least one
     * row was removed.
     */
    public boolean deleteBook (Lots book){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME,
                "id="+DatabaseUtils.sqlEscapeString(String.valueOf(book.getID())),
                null)>0;
    }

    /**
     * Deletes every row with the given release date, for all users.
     */
    public boolean deleteBookWhereReleaseDate(String releaseDate){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME,
                "item_date="+DatabaseUtils.sqlEscapeString(String.valueOf(releaseDate)),
                null)>0;
    }

    /**
     * Same as deleteBook(Lots), but takes the id directly.
     */
    public boolean deleteBook (String bookId){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME,
                "id="+DatabaseUtils.sqlEscapeString(String.valueOf(bookId)),
                null)>0;
    }

    /**
     * Always inserts a new row rather than updating an existing one, so calling it twice for one
     * book leaves two rows with that id. The result of insert is not checked, and the method
     * returns true.
     */
    public boolean updateBook (Lots book, boolean updateThumbAndCover, String userID){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("arrangeid", book.getArrangeid());
        contentValues.put("id", book.getID());
        contentValues.put("sku_id", book.getSKU());
        contentValues.put("title", book.getTitle());

        URLHelp urlHelp=new URLHelp(context);
        // The base download URL and the flag are passed to the Lots getters that produce the
        // stored thumbnail and cover values.
        String imagePath=urlHelp.getBaseDownloadURL ();
        contentValues.put("thumbnail", book.getThumbnailURL(updateThumbAndCover, imagePath));
        contentValues.put("cover", book.getCoverURL (updateThumbAndCover, imagePath));
        contentValues.put("item_date", book.getReleaseDate());
        contentValues.put("date", book.getDate());
        contentValues.put("updated", book.getUpdateDate());
        contentValues.put("price", book.getPrice());
        contentValues.put("status", book.getStatus());
        contentValues.put("issues", book.getIssues());
        contentValues.put("edicategory_id", book.getEdditionID());
        contentValues.put("lotcategory_id", book.getLotCatogoryID());
        contentValues.put("desc", book.getDesc());
        contentValues.put("content", book.getContent());
        contentValues.put("size", book.getTotalFileSize());
        contentValues.put("preview_size", book.getPreviewFileSize());
        contentValues.put("section_name", book.getLotsCategory().getSectionCatogory().getSectionTitle());
        // The userID decides which user-filtered queries see this row and whether
        // getMultiBookTotalSize counts its size or its preview_size.
        contentValues.put("userID", userID);

        db.insert(TABLE_NAME, null, contentValues);
        return true;
    }
}
