/*
 * Wraps one JSON page entry, exposing its "id" and "pageURL" strings through getters.
 */
package com.cyvalor.mdn.favorite;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteObject {
	private final String PAGE_BOOK_ID_KEY = "id";
	private final String PAGE_URL_KEY = "pageURL";
	
	private String pageID, pageURL;
	
	public FavoriteObject ( JSONObject result ){
		try {
			// "id" is read first, so a missing "pageURL" leaves pageID set, while a missing "id"
			// leaves both null; the exception is only printed.
			pageID = result.getString( PAGE_BOOK_ID_KEY );
			pageURL = result.getString( PAGE_URL_KEY );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getPageBookID(){
		return pageID;
	}
	public String getPageURL(){
		return pageURL;
	}
}
