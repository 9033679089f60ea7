/*
 * Holds one search result parsed from a JSON object under fixed keys. Every key is read with
 * getString, so a missing key throws JSONException and the whole row is rejected. getSubscription
 * reports true only when the subscription value is exactly the text true.
 */
package com.cyvalor.mdn.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * use this object to init object value. Will be used in 
 * {@link SearchObjectContainer}
 * 
 */
public class SearchResultObject
{
	private String mag_id, mag_name, mag_image, mag_thumbnail, mag_date,page,content,subscription;

	public static final String MAG_IMAGE = "mag_image";
	public static final String MAG_THUMB = "mag_thumbnail";
	/**
	 * Compared with the subscription value; it is not a JSON key.
	 */
	public static final String MAG_CAN_DOWNLOAD = "true";
	public static final String MAG_NAME = "mag_name";
	public static final String MAG_DATE = "mag_date";
	public static final String MAG_ID = "mag_id";
	public static final String MAG_SUB = "subscription";
	public static final String MAG_PAGE = "page";
	public static final String MAG_CONTENT = "content";

	public SearchResultObject(JSONObject result) throws JSONException
	{
		// Keys are read in this fixed order, and the first missing key ends construction.
		mag_id = result.getString(MAG_ID);
		mag_name = result.getString(MAG_NAME);
		mag_image = result.getString(MAG_IMAGE);
		mag_thumbnail = result.getString(MAG_THUMB);
		mag_date = result.getString(MAG_DATE);
		page = result.getString(MAG_PAGE);
		content = result.getString(MAG_CONTENT);
		subscription = result.getString(MAG_SUB);
	}

	public String getMag_date()
	{
		return mag_date;
	}

	public String getMag_id()
	{
		return mag_id;
	}

	public String getMag_image()
	{
		return mag_image;
	}

	public String getMag_thumbnail()
	{
		return mag_thumbnail;
	}

	public String getMag_name()
	{
		return mag_name;
	}
	public String getContent()
	{
		return content;
	}
	public String getPage()
	{
		return page;
	}
	
	public boolean  getSubscription()
	{
		return subscription .equals(MAG_CAN_DOWNLOAD);
	}
}
