/*
 * Extends an item with the page number of a favorite, built either from JSON together with a user
 * id or from a database cursor row. The cursor form replaces the stored thumbnail with the path to
 * that page's large image.
 */
package com.cyvalor.mdn.newspaper;

import android.database.Cursor;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteLots extends Lots{
	
	public static final String FAV_BOOK_PAGE = "page";
	private String  page;
	private boolean isOffline = false;
	public FavoriteLots(JSONObject books, String userIDEmail)
			throws JSONException {
		super(books);
		page = books.getString(FAV_BOOK_PAGE);
		// These entries are stored in the shared bundle so that the inherited bundle-based getters
		// and getLotsBundle expose them.
		lotsBundle.putString(Lots.BOOK_FOR_USER, userIDEmail);
		lotsBundle.putString(FAV_BOOK_PAGE, page);
	}
	public FavoriteLots(Cursor cursor) {
		super(cursor);
		page = cursor.getString(cursor.getColumnIndex(FAV_BOOK_PAGE));
		Locale locale = new Locale("en");
		// For example, id "42" and page "3" give "draft/42/pages/large/3.JPG".
		String favoriteThum = String.format(locale,"draft/%s/pages/large/%s.JPG", 
						cursor.getString(cursor.getColumnIndex(BOOK_ID)), page);
		lotsBundle.putString(BOOK_THUMBNAIL, favoriteThum);
		lotsBundle.putString(FAV_BOOK_PAGE, page);
	}
	
	/**
	 * The offline flag is held only in this field and is not put into the bundle, so it is not
	 * carried along with getLotsBundle.
	 */
	public void setOffline(boolean isOffline){
		this.isOffline = isOffline;
	}
	public boolean getIsOffline(){
		return isOffline;
	}

	public String getPage(){
		return page;
	}

}
