/*
 * Keeps a local SQLite record of downloaded books, with one row per book and owner, where the
 * owner is a user ID or the literal 'GUEST'. getInstance hands out a shared helper that opens the
 * database lazily. updateBook writes rows built from a Lots object, and the query methods hand raw
 * Cursors back to the caller. Most list queries return the given user's rows together with GUEST
 * rows, and return null instead of an empty cursor. Every returned cursor belongs to the caller,
 * who must close it.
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
import com.cyvalor.mdn.newspaper.Lots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DownloadedBookDB extends
		SQLiteOpenHelper {

	/**
	 * Database's configuration
	 */
	public static final String DATABASE_NAME = "downloadedBook.db";
	public static final int DATABASE_VERSION = 1;
	private static final String TAG = "DownloadedBookDB";

	/**
	 * Table's configuration
	 */
	private final String TABLE_NAME = "downloadedBook";
	protected final String TEXT_TYPE = " TEXT";
	protected final String INTEGER_TYPE = " INTEGER";
	protected final String COMMA_SEP = ",";
	/**
	 * Every column is declared TEXT, including size and preview_size, so sizes come back as
	 * strings and getMultiBookTotalSize has to parse them with Long.parseLong.
	 */
	private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME
			+ " (" + "arrangeid" + TEXT_TYPE + COMMA_SEP + "id" + TEXT_TYPE
			+ COMMA_SEP + "sku_id" + TEXT_TYPE + COMMA_SEP + "title"
			+ TEXT_TYPE + COMMA_SEP + "thumbnail" + TEXT_TYPE + COMMA_SEP
			+ "cover" + TEXT_TYPE + COMMA_SEP + "item_date" + TEXT_TYPE
			+ COMMA_SEP + "date" + TEXT_TYPE + COMMA_SEP + "updated"
			+ TEXT_TYPE + COMMA_SEP + "price" + TEXT_TYPE + COMMA_SEP
			+ "status" + TEXT_TYPE + COMMA_SEP + "issues" + TEXT_TYPE
			+ COMMA_SEP + "edicategory_id" + TEXT_TYPE + COMMA_SEP
			+ "lotcategory_id" + TEXT_TYPE + COMMA_SEP + "desc" + TEXT_TYPE
			+ COMMA_SEP + "content" + TEXT_TYPE + COMMA_SEP + "size"
			+ TEXT_TYPE + COMMA_SEP + "preview_size" + TEXT_TYPE + COMMA_SEP
			+ "section_name" + TEXT_TYPE + COMMA_SEP
			+ "userID" + TEXT_TYPE +" )";
	private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;
	private final String SQL_SELECT_ENTRIES = "SELECT * from " + TABLE_NAME
			+ " where id=?";
	private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from "
			+ TABLE_NAME;

	private final String SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC = "SELECT * from "
			+ TABLE_NAME + " ORDER BY item_date ASC";
	
	/**
	 * Matches the bound user's rows plus rows stored under 'GUEST', so guest downloads appear for
	 * every user.
	 */
	private final String SQL_SELECT_ALL_ENTRIES_BY_USER = "SELECT * from "
			+ TABLE_NAME + " WHERE userID IN ('GUEST' , ? ) ";
	
	/**
	 * SQLite returns one row per distinct item_date here, so this lists release dates rather than
	 * every book.
	 */
	private final String SQL_SORT_ENTRIES_BY_DATE = "SELECT * from "
			+ TABLE_NAME + " WHERE userID IN ('GUEST' , ? )  GROUP BY item_date ORDER BY item_date DESC";
	
	private final String SQL_SORT_ENTRIES_BY_SECTION = "SELECT * from "
			+ TABLE_NAME + " WHERE userID IN ('GUEST' , ? )  GROUP BY section_name ORDER BY item_date DESC";
	
	private final String SQL_SELECT_ENTRIES_DATE = "SELECT * from "
			+ TABLE_NAME + " WHERE item_date=? AND (userID=? OR userID='GUEST')";
	
	private final String SQL_SELECT_ENTRIES_SECTION = "SELECT * from "
			+ TABLE_NAME + " WHERE section_name=? AND (userID=? OR userID='GUEST')";
	
	private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD = "SELECT * from "
			+ TABLE_NAME + " WHERE id='%s' AND userID='%s'";

	/**
	 * Shared instance handed out by getInstance; it keeps the context of whichever call created
	 * it.
	 */
	private static DownloadedBookDB db;
	private Context context;

	public DownloadedBookDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public DownloadedBookDB(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Creates the helper on the first call only; later calls ignore the passed context and return
	 * the same object.
	 */
	public static DownloadedBookDB getInstance(Context context) {
		if (db == null) {
			db = new DownloadedBookDB(context);
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, discarding all stored
		// downloads.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	/**
	 * Unlike the list queries, this returns the cursor even when no row matches, so the caller
	 * must check its count and close it.
	 */
	public synchronized Cursor getBook(String ID) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SELECT_ENTRIES,
				new String[]{String.valueOf(ID)});
		return res;
	}

	public synchronized List<String> getReleaseDateByIdsNoRepeat(String[] ID) {

		List<String> releaseDateList = new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();

		// DISTINCT collapses books that share a release date, so three ids spread over two dates
		// yield two entries.
		String query = "SELECT DISTINCT item_date from " + TABLE_NAME
				+ " where id IN (" + makePlaceholders(ID.length) + ")";
		Cursor cursor = db.rawQuery(query, ID);
		Log.v("DownloadedBookDB", ">>>START Found release date");
		while (cursor.moveToNext()) {
			String releaseDate = cursor.getString(cursor
					.getColumnIndex("item_date"));
			releaseDateList.add(releaseDate);
			Log.v("DownloadedBookDB", "Found release date=" + releaseDate);
		}

		cursor.close();
		return releaseDateList;
	}

	public synchronized long getMultiBookTotalSize(String[] ID) {

		long totalPanddingSize = 0;

		SQLiteDatabase db = this.getReadableDatabase();
		Log.v("HAHA", Arrays.toString(ID));
		// An empty ID array makes makePlaceholders throw before any query runs.
		String query = "SELECT * from " + TABLE_NAME + " where id IN ("
				+ makePlaceholders(ID.length) + ")";
		Cursor cursor = db.rawQuery(query, ID);
		try {

		while (cursor.moveToNext()) {

			// A row owned by the current user adds its size, and any other row adds preview_size.
			// For example, ids {"a","b"} where a is the user's row with size "100" and b is a
			// GUEST row with preview_size "20" give 120.
			String userID = cursor.getString(cursor.getColumnIndex("userID"));

			// Reads BaseActivity.currentUser for each row, so a current user must be set before
			// this runs. A non-numeric size throws NumberFormatException, and the finally block
			// still closes the cursor.
			if (userID.equals(BaseActivity.currentUser.getUserID())) {
				totalPanddingSize += Long.parseLong(cursor.getString(cursor
						.getColumnIndex("size")));
			} else {

				totalPanddingSize += Long.parseLong(cursor.getString(cursor
						.getColumnIndex("preview_size")));
			}
		}

		} finally {
			cursor.close();
		}
		return totalPanddingSize;
	}

	/**
	 * Builds len comma-separated question marks for an IN clause. For example, len 3 gives
	 * "?,?,?", which is 2*3-1 = 5 characters, the capacity reserved up front.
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
	 * Returns all rows for the id, or null when none exist, after closing the empty cursor.
	 */
	public Cursor getBookTotalSize(String ID) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SELECT_ENTRIES,
				new String[]{String.valueOf(ID)});
		Log.v("View Book", ID + " at " + String.valueOf("") + " "
				+ String.valueOf(res.getCount()));
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}
	}

	/**
	 * Returns every row of every user, or null when the table is empty.
	 */
	public Cursor getAllBook() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);
	
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}

	}
	
	public Cursor getAllBookByUser(String userID) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES_BY_USER, new String[]{userID});
	
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}

	}
	
	/**
	 * Returns one row per release date for the user and GUEST, newest first, or null when there
	 * are none.
	 */
	public Cursor getAllBookReleaseDate(String userID) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SORT_ENTRIES_BY_DATE, new String[]{userID});
	
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}

	}
	
	public Cursor getAllOrderByReleaseDate() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC, null);
	
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}

	}
	
	/**
	 * Returns one row per section_name among the user's and GUEST rows, ordered by item_date
	 * descending, or null.
	 */
	public Cursor getAllBookBySection(String userID) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SORT_ENTRIES_BY_SECTION, new String[]{userID});
	
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}

	}
	
	/**
	 * The date must equal the stored item_date text exactly, because both are compared as TEXT.
	 */
	public Cursor getAllBookDates(String date, String userID) {
	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_DATE, new String[]{date,userID});
	
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}
	
	}
	
	public synchronized Cursor getAllBookSection(String section, String userID) {
	
		SQLiteDatabase db = this.getReadableDatabase();
	
		Cursor res = db.rawQuery(SQL_SELECT_ENTRIES_SECTION,
				new String[]{section,userID});
	
		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}
	
	}

	/**
	 * Returns the same rows as getAllBook, but built with query() and sorted newest item_date
	 * first. Because item_date is TEXT, the order follows string comparison.
	 */
	public Cursor getAllBookSortByDate() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.query(TABLE_NAME, null, null, null, null, null,
				"item_date DESC");

		if (res.getCount() > 0)
			return res;
		else {
			res.close();
			return null;
		}

	}
	
	
	/**
	 * Matches only this exact book and user, so GUEST rows do not count here, unlike in the list
	 * queries.
	 */
	public synchronized Cursor isUserDownloadBook(String bookID, String userID) {

		SQLiteDatabase db = this.getReadableDatabase();

		// Bound as arguments; String.valueOf keeps the "null" text a formatted query would get
		String query = "SELECT * from " + TABLE_NAME + " WHERE id=? AND userID=?";
		Cursor res = db.rawQuery(query, new String[]{String.valueOf(bookID),
				String.valueOf(userID)});

		if (res.getCount() <= 0) {
			res.close();
			res = null;
		}

		return res;

	}

	/**
	 * Removes every row with this book's id, whatever its userID, and reports whether at least one
	 * row was deleted.
	 */
	public boolean deleteBook(Lots book) {

		SQLiteDatabase db = this.getWritableDatabase();

		return db.delete(TABLE_NAME, "id" + "=?",
				new String[]{String.valueOf(book.getID())}) > 0;
	}
	
	/**
	 * Deletes every book with this release date, across all users.
	 */
	public boolean deleteBookWhereReleaseDate(String releaseDate) {

		SQLiteDatabase db = this.getWritableDatabase();

		return db.delete(TABLE_NAME, "item_date=?", new String[]{String.valueOf(releaseDate)}) > 0;
	}
	
	public boolean deleteBook(String bookId) {

		SQLiteDatabase db = this.getWritableDatabase();

		return db.delete(TABLE_NAME, "id" + "=?",
				new String[]{String.valueOf(bookId)}) > 0;
	}

	/**
	 * Inserts a new row rather than updating one, so calling it again for the same book and user
	 * adds a duplicate. It returns true whatever insert reports. Thumbnail and cover URLs are
	 * resolved against URLHelp's base download URL, which is built from the context stored by the
	 * one-argument constructor.
	 */
	public boolean updateBook(Lots book, boolean isLibrary, String userID) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues contentValues = new ContentValues();

		String thumb;
		String cover;

		contentValues.put("arrangeid", book.getArrangeid());
		contentValues.put("id", book.getID());
		contentValues.put("sku_id", book.getSKU());
		contentValues.put("title", book.getTitle());
		URLHelp urlHelp = new URLHelp(context);
		String imagePath = urlHelp.getBaseDownloadURL();
		thumb = book.getThumbnailURL(isLibrary, imagePath);
		contentValues.put("thumbnail", thumb);
		cover = book.getCoverURL(isLibrary, imagePath);
		contentValues.put("cover", cover);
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
		// The book must carry a lots category with a section category. The section title stored
		// here is what getAllBookBySection groups on.
		contentValues.put("section_name", book.getLotsCategory()
				.getSectionCatogory().getSectionTitle());
		contentValues.put("userID", userID);

		db.insert(TABLE_NAME, null, contentValues);

		return true;
	}
}
