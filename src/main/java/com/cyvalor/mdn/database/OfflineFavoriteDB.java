/*
 * Keeps a separate favorites table for offline use in its own database file, with the same columns
 * as FavoriteDB. Rows are filled by copying the details of a book already recorded in
 * DownloadedBookDB, so callers pass only the id, page and user. Reads return every row or the rows
 * for one id and page, and deletes work by id, by id and page, or on everything. As in FavoriteDB,
 * getAllBook returns null for an empty table while getBook returns its cursor unchanged.
 */
package com.cyvalor.mdn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.newspaper.Lots;

public class OfflineFavoriteDB extends SQLiteOpenHelper {

	/**
	 * A separate file from favorite.db, so clearing FavoriteDB leaves offline favorites in place.
	 */
	private static String OFFLINE_FAVORITE_TABLE_NAME		    = "OfflineFavoriteBook";
    private static String OFFLINE_FAVORITE_DATABASE_NAME        = "offline_favorite.db";
    
    /**
     * Needed to open DownloadedBookDB and URLHelp inside updateBook.
     */
    private Context context;

    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";
    protected final String COMMA_SEP = ",";

    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + OFFLINE_FAVORITE_TABLE_NAME +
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
    
    /**
     * Run by onUpgrade before recreating the table, discarding every offline favorite.
     */
    private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " +  OFFLINE_FAVORITE_TABLE_NAME;
    private final String SQL_SELECT_ENTRIES = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " where id=? AND page=?";
    private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME;
    private final String SQL_SELECT_ALL_ENTRIES_BY_USER = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE userID IN ('GUEST' , ? ) ";
    private final String SQL_SORT_ENTRIES_BY_DATE = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE userID IN ('GUEST' , ? )  GROUP BY item_date ORDER BY item_date DESC";
    private final String SQL_SORT_ENTRIES_BY_SECTION = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE userID IN ('GUEST' , ? )  GROUP BY section_name ORDER BY item_date DESC";
    private final String SQL_SELECT_ENTRIES_DATE = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE item_date=? AND (userID=? OR userID='GUEST')";
    private final String SQL_SELECT_ENTRIES_SECTION = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE section_name=? AND (userID=? OR userID='GUEST')";
    private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE id='%s' AND userID='%s'";
    
    public final static int DATABASE_VERSION = 1;
    
    public OfflineFavoriteDB(Context context) {
        super(context, OFFLINE_FAVORITE_DATABASE_NAME, null, DATABASE_VERSION);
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
     * Returns the cursor even when empty; callers check its count and close it.
     */
    public synchronized Cursor getBook (String ID, String page) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor res = db.rawQuery(SQL_SELECT_ENTRIES, new String[] {ID, page});
        
        return res;	
    }
    
    /**
     * Null when the table is empty, otherwise every row for every user.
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
        
    /**
     * Deletes only the row for this page; other pages of the book remain.
     */
    public boolean deleteBook (String bookID, String page){
    	SQLiteDatabase db = this.getWritableDatabase();
    	int res = db.delete(OFFLINE_FAVORITE_TABLE_NAME, "id=? AND page=?", new String[] {bookID, page});
        
        return res > 0;
    }
    
    public boolean deleteAllBook (){
    	SQLiteDatabase db = this.getWritableDatabase();
    	int res = db.delete(OFFLINE_FAVORITE_TABLE_NAME, null, null);
        
        return res > 0;
    }
    
    /**
     * Deletes the rows for every page of the book.
     */
    public boolean deleteBook (String bookId){
    	SQLiteDatabase db = this.getWritableDatabase();

    	int res = db.delete(OFFLINE_FAVORITE_TABLE_NAME, "id=?", new String[] {bookId});
        
        return res > 0;
    }
   
    /**
     * Inserts a new row on each call, with no check for an existing row with the same id and page.
     */
    public boolean updateBook (String bookID, String bookPage, String userID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        // Looked up by id alone, so the page does not affect which downloaded record is copied.
        Cursor downloadedBook = downloadedBookDB.getBook(bookID);
        
        ContentValues contentValues = new ContentValues();
        
        // copy the book details from the downloaded book, if there is one
        if(downloadedBook != null && downloadedBook.moveToNext()){
        	// The URL getters always get true here, whereas FavoriteDB.updateBook lets its caller
        	// choose.
        	boolean isLibrary = true;
	        
        	// Built from the cursor's current row, which is the first match after moveToNext.
        	Lots book = new Lots(downloadedBook);
        
	        contentValues.put("arrangeid", book.getArrangeid());
	        contentValues.put("id", book.getID());
	        contentValues.put("sku_id", book.getSKU());
	        contentValues.put("title", book.getTitle());
	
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
	        // userID is written only inside this branch, so a book not found in DownloadedBookDB
	        // gets a row whose userID is null too.
	        contentValues.put("userID", userID);
        }
        // Closed whether or not it held a row; a null cursor is skipped.
        if(downloadedBook != null){
        	downloadedBook.close();
        }
        // Written in both cases; when no downloaded book was found, page is the only non-null
        // column in the inserted row.
        contentValues.put("page", bookPage);
        
        db.insert(OFFLINE_FAVORITE_TABLE_NAME, null, contentValues);
        
        return true;
    }
}
