/*
 * Stores favorited books in a SQLite table, one row per book page, holding catalogue fields, image
 * URLs built at insert time, full and preview sizes and the owning user id. Most readers return
 * null instead of an empty cursor, though getBook hands its cursor back as is. Per-user reads
 * include rows saved under the id 'GUEST' alongside the given user, while getAllBook and
 * getAllBookSortByDate ignore users. getMultiBookTotalSize sums sizes for a set of ids, picking
 * each row's size column by comparing its userID with the signed-in user held in BaseActivity.
 * updateBook inserts a new row, and deletes go by id, id and page, release date or everything.
 */
package com.cyvalor.mdn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.newspaper.FavoriteLots;

import java.util.Arrays;

public class FavoriteDB extends SQLiteOpenHelper {

	private static String FAVORITE_TABLE_NAME      = "FavoriteBook";
    private static String FAVORITE_DATABASE_NAME   = "favorite.db";
    
    /**
     * Kept so updateBook can build a URLHelp for the image base path.
     */
    private Context context;

    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";
    protected final String COMMA_SEP = ",";

    /**
     * Every column is TEXT, including size and preview_size, which getMultiBookTotalSize parses
     * back into longs.
     */
    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FAVORITE_TABLE_NAME +
                            " (arrangeid" + TEXT_TYPE + COMMA_SEP +
                            "id" + TEXT_TYPE + COMMA_SEP +
                            "sku_id" + TEXT_TYPE + COMMA_SEP +
                            "title" + TEXT_TYPE + COMMA_SEP +
                            "thumbnail" + TEXT_TYPE + COMMA_SEP +
                            "cover" + TEXT_TYPE + COMMA_SEP +
                            "item_date" + TEXT_TYPE + COMMA_SEP +
                            "date" + TEXT_TYPE + COMMA_SEP +
                            "updated" + TEXT_TYPE + COMMA_SEP +
                            "price" + TEXT_TYPE + COMMA_SEP +
                            "status" + TEXT_TYPE + COMMA_SEP +
                            "issues" + TEXT_TYPE + COMMA_SEP +
                            "edicategory_id" + TEXT_TYPE + COMMA_SEP +
                            "lotcategory_id" + TEXT_TYPE + COMMA_SEP +
                            "desc" + TEXT_TYPE + COMMA_SEP +
                            "content" + TEXT_TYPE + COMMA_SEP +
                            "size" + TEXT_TYPE + COMMA_SEP +
                            "preview_size" + TEXT_TYPE + COMMA_SEP +
                            "section_name" + TEXT_TYPE + COMMA_SEP +
                            "userID" + TEXT_TYPE + COMMA_SEP +
                            "page" + TEXT_TYPE + " )";
    
    private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " +  FAVORITE_TABLE_NAME;
    private final String SQL_SELECT_ENTRIES = "SELECT * from " + FAVORITE_TABLE_NAME + " where id=? AND page=?";
    private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + FAVORITE_TABLE_NAME;
    /**
     * Rows owned by 'GUEST' match for every user in the queries that use this IN list.
     */
    private final String SQL_SELECT_ALL_ENTRIES_BY_USER = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE userID IN ('GUEST' , ? ) ";
    /**
     * GROUP BY item_date yields one row per release date; SQLite fills the other columns from one
     * row of each group, so each result row stands for a date rather than listing all its books.
     */
    private final String SQL_SORT_ENTRIES_BY_DATE = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE userID IN ('GUEST' , ? )  GROUP BY item_date ORDER BY item_date DESC";
    /**
     * Same grouping but by section_name, ordered by the item_date of the row SQLite keeps for each
     * section.
     */
    private final String SQL_SORT_ENTRIES_BY_SECTION = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE userID IN ('GUEST' , ? )  GROUP BY section_name ORDER BY item_date DESC";
    private final String SQL_SELECT_ENTRIES_DATE = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE item_date=? AND (userID=? OR userID='GUEST')";
    private final String SQL_SELECT_ENTRIES_SECTION = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE section_name=? AND (userID=? OR userID='GUEST')";
    /**
     * Matches the user exactly, so rows saved under 'GUEST' do not count here.
     */
    private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE id=? AND userID=?";
    
    /**
     * Raising this makes onUpgrade drop every stored favorite.
     */
    public final static int DATABASE_VERSION = 1;
    
    public FavoriteDB(Context context) {
        super(context, FAVORITE_DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        this.onCreate(db);
    }

    /**
     * Unlike most readers here this returns the cursor even when empty, so callers check its count
     * and close it; synchronized methods all lock on this helper instance.
     */
    public synchronized Cursor getBook (String ID, String page) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES, new String[] {ID, page});
        
        return res;	
    }
    
    /**
     * Ids are bound through generated placeholders, so an empty array makes makePlaceholders
     * throw; each size or preview_size value read must be a numeric string or Long.parseLong
     * throws NumberFormatException.
     */
    public synchronized long getMultiBookTotalSize (String[] ID) {
    	long totalPanddingSize = 0;
    	
    	SQLiteDatabase db = this.getReadableDatabase();

    	Log.v("HAHA", Arrays.toString(ID));
    	
    	String query = "SELECT * from " + FAVORITE_TABLE_NAME + " where id IN (" + makePlaceholders(ID.length) + ")";
        Cursor cursor = db.rawQuery(query, ID);
               
        // the current user's books count with their full size, others with the preview size
        while (cursor.moveToNext()) {       	    
        	String userID = cursor.getString(cursor.getColumnIndex("userID"));
        	// Example: if the ids match one row of the current user with size "500" and one guest
        	// row with preview_size "120", the total is 500 + 120 = 620.
        	if(userID.equals(BaseActivity.currentUser.getUserID())){
        		totalPanddingSize += Long.parseLong(cursor.getString(cursor.getColumnIndex("size")));
        	}else{
        		totalPanddingSize += Long.parseLong(cursor.getString(cursor.getColumnIndex("preview_size")));
        	}        	
        }
        
        // Closed here because the cursor never leaves this method.
        cursor.close();
        return totalPanddingSize;
    }
    
    /**
     * For len 3 this builds "?,?,?", whose length 5 equals the capacity len * 2 - 1.
     */
    private String makePlaceholders(int len) {
		if (len < 1)
		    throw new RuntimeException("No placeholders");
		else {
		    StringBuilder sb = new StringBuilder(len * 2 - 1);
		    sb.append("?");
		    for (int i = 1; i < len; i++)
		        sb.append(",?");
		    return sb.toString();
		}
	}
    
    /**
     * Returns every row for the id across all users and pages, or null when none exist.
     */
    public Cursor getBookTotalSize (String ID) {
        SQLiteDatabase db = this.getReadableDatabase();
                 
        Cursor res = db.rawQuery("SELECT * from " + FAVORITE_TABLE_NAME + " where id=?", new String[] {ID});

        Log.v("View Book", ID + " at " + String.valueOf("") + " " + String.valueOf(res.getCount()));
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        
        return res;	
    }
   
    /**
     * Null when the table is empty, otherwise every row with no user filter.
     */
    public Cursor getAllBook () {
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);
        
        if(res.getCount()<=0){
        	res.close();
        	res = null;
        }
        
        return res;	
    }
    
    public Cursor getAllBookByUser (String userID) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES_BY_USER, new String[] {userID});
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        
        return res;	
    }
    
    /**
     * One row per release date for the user and guests, newest first; null when none match.
     */
    public Cursor getAllBookReleaseDate (String userID) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor res = db.rawQuery(SQL_SORT_ENTRIES_BY_DATE, new String[] {userID});
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        
        return res;
    }
    
    /**
     * One row per section for the user and guests; null when none match.
     */
    public Cursor getAllBookBySection (String userID) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor res = db.rawQuery(SQL_SORT_ENTRIES_BY_SECTION, new String[] {userID});
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        
        return res;
    }
    
    /**
     * Returns every book with the given item_date for the user and guests, the full set behind one
     * grouped row of getAllBookReleaseDate.
     */
    public Cursor getAllBookDates(String date, String userID){
    	SQLiteDatabase db = this.getReadableDatabase();
    	
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_DATE, new String[] {date, userID});
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        
        return res;
    }
    
    /**
     * Returns every book with the given section_name for the user and guests, the full set behind
     * one grouped row of getAllBookBySection.
     */
    public synchronized Cursor getAllBookSection(String section, String userID){
    	SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_SECTION, new String[] {section, userID});
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        
        return res;
    }
    
    /**
     * Sorts item_date as text, so descending order is newest first only when dates are stored in a
     * sortable form such as year-month-day; no user filter applies.
     */
    public Cursor getAllBookSortByDate () {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res =  db.query(FAVORITE_TABLE_NAME, null, null, null, null, null , "item_date DESC");
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        
        return res;	
    }
    
    /**
     * A non-null cursor means this exact user has at least one row for the book.
     */
    public synchronized Cursor isUserDownloadBook (String bookID, String userID) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_USER_DOWNLOAD, new String[] {bookID, userID});
        
        if(res.getCount() <= 0){
        	res.close();
        	res = null;
        }
        return res;
    }    
        
    /**
     * Removes only the row for this page; other pages of the same book stay.
     */
    public boolean deleteBook (String bookID, String page){
    	SQLiteDatabase db = this.getWritableDatabase();
    	int res = db.delete(FAVORITE_TABLE_NAME, "id=? AND page=?", new String[] {bookID, page});
        
        return res > 0;
    }
    
    public boolean deleteAllBook (){
    	SQLiteDatabase db = this.getWritableDatabase();
    	int res = db.delete(FAVORITE_TABLE_NAME, null, null);
        
        return res > 0;
    }
    
    /**
     * Removes every row with this release date, for all users.
     */
    public boolean deleteBookWhereReleaseDate (String releaseDate){
    	SQLiteDatabase db = this.getWritableDatabase();
    	int res = db.delete(FAVORITE_TABLE_NAME, "item_date=?", new String[] {releaseDate});
        
        return res > 0;
    }
    
    /**
     * Removes every page of the book for every user.
     */
    public boolean deleteBook (String bookId){
    	SQLiteDatabase db = this.getWritableDatabase();

    	int res = db.delete(FAVORITE_TABLE_NAME, "id=?", new String[] {bookId});
        
        return res > 0;
    }
   
    /**
     * Adds a new row rather than replacing one, so calling it twice for the same book and page
     * stores two rows and getBook then returns both.
     */
    public boolean updateBook (FavoriteLots book, boolean isLibrary, String userID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues contentValues = new ContentValues();
        
        contentValues.put("arrangeid", book.getArrangeid());
        contentValues.put("id", book.getID());
        contentValues.put("sku_id", book.getSKU());
        contentValues.put("title", book.getTitle());

        // The base download URL and isLibrary are handed to the book's URL getters now, so the
        // stored thumbnail and cover reflect that base as it was at insert time.
        URLHelp urlHelp=new URLHelp(context);
        String imagePath=urlHelp.getBaseDownloadURL();		
        contentValues.put("thumbnail", book.getThumbnailURL(isLibrary, imagePath));
        contentValues.put("cover", book.getCoverURL(isLibrary, imagePath));
        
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
        // No section_name value is written, so rows added here carry a null section.
        contentValues.put("userID", userID);
        contentValues.put("page", book.getPage());
        
        db.insert(FAVORITE_TABLE_NAME, null, contentValues);
        
        return true;
    }
}
