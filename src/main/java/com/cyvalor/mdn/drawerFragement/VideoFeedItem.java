/*
 * Immutable holder for one video feed entry; it logs the raw JSON and then reads image, title and
 * url, all three required.
 */
package com.cyvalor.mdn.drawerFragement;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeedItem {
	private static final String IMAGE_KEY = "image";
	private static final String TITLE_KEY = "title";
	private static final String URL_KEY = "url";

	public final String image;
	public final String title;
	public final String url;

	/**
	 * A missing key throws JSONException, and no item is built.
	 */
	public VideoFeedItem(final JSONObject videoItem) throws JSONException {
		Log.v("VideoFeedItem", "New item -> " + videoItem.toString());
		image = videoItem.getString(IMAGE_KEY);
		title = videoItem.getString(TITLE_KEY);
		url = videoItem.getString(URL_KEY);
	}
}
