/*
 * Represents one downloadable item and keeps all of its values in an Android Bundle. The bundle is
 * filled from JSON, copied from the current row of a database cursor, or taken as given. Every
 * getter reads from the bundle, so all three constructors expose their values the same way.
 * LotCategory links an item to its category through setLotsCategory. Static and instance helpers
 * measure a directory's size and format byte counts.
 */
package com.cyvalor.mdn.newspaper;

import android.database.Cursor;
import android.os.Bundle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Lots {

	/**
	 * These constants serve as JSON field names, cursor column names and bundle keys at the same
	 * time, so changing one changes all three lookups.
	 */
	public static final String BOOK_FOR_USER = "userID";
    public static final String BOOK_ARRANGEID = "arrangeid";
	public static final String BOOK_ID = "id";
	public static final String BOOK_SKU_ID = "sku_id";
	public static final String BOOK_TITLE = "title";
	public static final String BOOK_THUMBNAIL = "thumbnail";
	public static final String BOOK_COVER = "cover";
	public static final String BOOK_RELEASE_DATE = "item_date";
	public static final String BOOK_DATE = "date";
	public static final String BOOK_UPDATE= "updated";
	public static final String BOOK_PRICE= "price";
	public static final String BOOK_STATUS= "status";
	public static final String BOOK_ISSUES = "issues";
	public static final String BOOK_EDITION_ID= "edicategory_id";
	public static final String BOOK_LOT_ID = "lotcategory_id";
	public static final String BOOK_SECTION_NAME = "section_name";
	public static final String BOOK_DESC= "desc";
	public static final String BOOK_CONTENT= "content";
	public static final String BOOK_SIZE = "size";
	public static final String BOOK_PREVIEW_SIZE = "preview_size";
	public static final String BOOK_CURRENT_DOWNLOAD_SIZE = "download_size";
	/**
	 * The bundle is protected so that FavoriteLots can add its user and page entries to it.
	 */
	protected Bundle lotsBundle;
	private String id;
	private String sku_id;
	private String arrangeid;
	private String title;
	private String thumURL;
	private String coversURL;
	private String releaseDate;
	private String update;
	private String date;
	private String price;
	private String status;
	private String issues;
	private String edditionID;
	private String lotID;
	private String desc;
	private String content;
	private String size;
	private String previewSize;
	/**
	 * Stays null until setLotsCategory is called; in these files only LotCategory's constructor
	 * calls it.
	 */
	private LotCategory lotCategory;
	/**
	 * Only arrangeid, edicategory_id and lotcategory_id are optional and default to "0"; any other
	 * missing key throws before the bundle is created. The user and section-name entries are not
	 * set here, so their getters return null for items parsed from JSON.
	 */
	public Lots(JSONObject books) throws JSONException{
		arrangeid = books.optString(BOOK_ARRANGEID, "0");
		id = books.getString(BOOK_ID);
		sku_id=books.getString(BOOK_SKU_ID);
		title = books.getString(BOOK_TITLE);
		thumURL = books.getString(BOOK_THUMBNAIL);
		coversURL = books.getString(BOOK_COVER);
		releaseDate = books.getString(BOOK_RELEASE_DATE);
		date = books.getString(BOOK_DATE);
		update = books.getString(BOOK_UPDATE);
		price = books.getString(BOOK_PRICE);
		status = books.getString(BOOK_STATUS);
		issues = books.getString(BOOK_ISSUES);
		edditionID = books.optString(BOOK_EDITION_ID, "0");
		lotID = books.optString(BOOK_LOT_ID, "0");
		desc = books.getString(BOOK_DESC);
		content = books.getString(BOOK_CONTENT);
		size = books.getString(BOOK_SIZE);
		previewSize = books.getString(BOOK_PREVIEW_SIZE);
		lotsBundle = new Bundle();
		lotsBundle.putString(BOOK_ARRANGEID, arrangeid);
		lotsBundle.putString(BOOK_ID, id);
		lotsBundle.putString(BOOK_SKU_ID, sku_id);
		lotsBundle.putString(BOOK_TITLE, title);
		lotsBundle.putString(BOOK_THUMBNAIL, thumURL);
		lotsBundle.putString(BOOK_COVER, coversURL);
		lotsBundle.putString(BOOK_RELEASE_DATE, releaseDate);
		lotsBundle.putString(BOOK_DATE, date);
		lotsBundle.putString(BOOK_UPDATE, update);
		lotsBundle.putString(BOOK_PRICE, price);
		lotsBundle.putString(BOOK_STATUS, status);
		lotsBundle.putString(BOOK_ISSUES, issues);
		lotsBundle.putString(BOOK_EDITION_ID, edditionID);
		lotsBundle.putString(BOOK_LOT_ID, lotID);
		lotsBundle.putString(BOOK_DESC, desc);
		lotsBundle.putString(BOOK_CONTENT, content);
		lotsBundle.putString(BOOK_SIZE, size);
		lotsBundle.putString(BOOK_PREVIEW_SIZE, previewSize);
	}
	
	/**
	 * Keeps the caller's bundle by reference, so later changes to that bundle show through the
	 * getters.
	 */
	public Lots(Bundle lotsBundle){

		this.lotsBundle = lotsBundle;
	}
	
	/**
	 * Reads the cursor's current row, so the caller must position the cursor first. Unlike the
	 * JSON constructor, this also expects userID and section_name columns. getColumnIndex returns
	 * -1 for a column that is absent.
	 */
	public Lots(Cursor lotsCursor){
		lotsBundle = new Bundle();
		lotsBundle.putString(BOOK_ARRANGEID, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_ARRANGEID)));
		lotsBundle.putString(BOOK_ID, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_ID)));
		lotsBundle.putString(BOOK_SKU_ID, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_SKU_ID)));
		lotsBundle.putString(BOOK_TITLE, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_TITLE)));
		lotsBundle.putString(BOOK_THUMBNAIL, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_THUMBNAIL)));
		lotsBundle.putString(BOOK_COVER, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_COVER)));
		lotsBundle.putString(BOOK_RELEASE_DATE, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_RELEASE_DATE)));
		lotsBundle.putString(BOOK_DATE, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_DATE)));
		lotsBundle.putString(BOOK_UPDATE, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_UPDATE)));
		lotsBundle.putString(BOOK_PRICE, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_PRICE)));
		lotsBundle.putString(BOOK_STATUS, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_STATUS)));
		lotsBundle.putString(BOOK_ISSUES, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_ISSUES)));
		lotsBundle.putString(BOOK_EDITION_ID, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_EDITION_ID)));
		lotsBundle.putString(BOOK_LOT_ID, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_LOT_ID)));
		lotsBundle.putString(BOOK_DESC, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_DESC)));
		lotsBundle.putString(BOOK_CONTENT, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_CONTENT)));
		lotsBundle.putString(BOOK_SIZE, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_SIZE)));
		lotsBundle.putString(BOOK_PREVIEW_SIZE, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_PREVIEW_SIZE)));
		lotsBundle.putString(BOOK_FOR_USER, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_FOR_USER)));
		lotsBundle.putString(BOOK_SECTION_NAME, lotsCursor.getString(
				lotsCursor.getColumnIndex(BOOK_SECTION_NAME)));
	}

	public String getUserIDForThisLot(){
		return lotsBundle.getString(BOOK_FOR_USER);
	}
	
	public String getArrangeid(){
		return lotsBundle.getString(BOOK_ARRANGEID);
	}
	
	public String getDate(){
		return lotsBundle.getString(BOOK_DATE);
	}
	public String getTitle(){
		return lotsBundle.getString(BOOK_TITLE);
	}
	public String getPrice(){
		return lotsBundle.getString(BOOK_PRICE);
	}

	public String getID(){
		return lotsBundle.getString(BOOK_ID);
	}
	
	public String getEdditionID(){
		return lotsBundle.getString(BOOK_EDITION_ID);
	}
	public String getLotCatogoryID(){
		return lotsBundle.getString(BOOK_LOT_ID);
	}
	public String getSKU(){
		return lotsBundle.getString(BOOK_SKU_ID);
	}
	
	/**
	 * The remote form joins the base and the stored path with nothing in between. For example,
	 * base "files/" and thumbnail "t/1.jpg" give "files/t/1.jpg", so the separator must already be
	 * in one of the two parts.
	 */
	public String getThumbnailURL(boolean isLocalURL, final String baseDownloadURL){
		return isLocalURL ? lotsBundle.getString(BOOK_THUMBNAIL) : 
			baseDownloadURL+lotsBundle.getString(BOOK_THUMBNAIL);
	}
	
	public String getCoverURL(boolean isLocalURL, final String baseDownloadURL){
		return isLocalURL ? lotsBundle.getString(BOOK_COVER) : 
			baseDownloadURL+lotsBundle.getString(BOOK_COVER);
	}
	public String getUpdateDate(){
		return lotsBundle.getString(BOOK_UPDATE);
	}
	
	public String getDesc(){
		return lotsBundle.getString(BOOK_DESC);
	}
	
	public String getReleaseDate(){
		return lotsBundle.getString(BOOK_RELEASE_DATE);
	}
	
	public String getStatus(){
		return lotsBundle.getString(BOOK_STATUS);
	}
	
	public String getIssues(){
		return lotsBundle.getString(BOOK_ISSUES);
	}
	
	public String getContent(){
		return lotsBundle.getString(BOOK_CONTENT);
	}
	public String getTotalFileSize(){
		return lotsBundle.getString(BOOK_SIZE);
	}
	public String getPreviewFileSize(){
		return lotsBundle.getString(BOOK_PREVIEW_SIZE);
	}
	
	public String getSectionName(){
		return lotsBundle.getString(BOOK_SECTION_NAME);
	}
	
	public Bundle getLotsBundle(){
		return lotsBundle;
	}
	
	public void setLotsCategory(LotCategory lotCategory){
		this.lotCategory = lotCategory;
	}
	
	public LotCategory getLotsCategory(){
		return lotCategory;
	}
	
	 /**
     * obtain file directory size
     * @param dir - object
     * @return - file size for the passed directory
     */
    private static long dirSize(File dir) {

        // Adds the lengths of all regular files below dir, descending into subdirectories, and
        // returns 0 when dir does not exist.
        long result = 0;
        if(dir.exists()){
        File[] fileList = dir.listFiles();
        for(int i = 0; i < fileList.length; i++) {
            // Recursive call if it's a directory
            if(fileList[i].isDirectory()) {
                result += dirSize(fileList[i]);
            } else {
                // Sum the file size in bytes
                result += fileList[i].length();
            }
        }

        }
        return result; // return the file size
    }
    
    public String humanReadableByteCount(long bytes, boolean si) {
        // The si flag chooses decimal (1000, "kB") or binary (1024, "KiB") units.
        int unit = si ? 1000 : 1024;
        // Values below one unit, including negative ones, are returned as plain bytes, for example
        // "999 B".
        if (bytes < unit) return bytes + " B";
        // exp is the power of the largest unit that does not exceed bytes. For 1536 with si false,
        // log(1536)/log(1024) is about 1.06, so exp is 1 and the prefix is "K" plus "i".
        int exp = (int) (Math.log(bytes) / Math.log(unit)); 
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // Continuing the example, 1536/1024 gives "1.5 KiB". The format uses the default locale,
        // so the decimal separator can differ from a dot.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
