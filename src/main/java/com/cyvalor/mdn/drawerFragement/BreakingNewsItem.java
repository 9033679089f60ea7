/*
 * Holds one breaking-news entry read from a JSON object. The constructor copies six required
 * string fields, and the getters expose five of them; the id is reached only through its public
 * field.
 */
package com.cyvalor.mdn.drawerFragement;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakingNewsItem {
	public static final String ID = "id";
	public static final String BREAKING_NEWS_CATOGORY_KEY = "category";
	public static final String BREAKING_NEWS_IMAGE_KEY = "image";
	public static final String BREAKING_NEWS_TITLE_KEY = "title";
	public static final String BREAKING_NEWS_DESCRIPTION_KEY = "description";
	public static final String BREAKING_NEWS_LINK_KEY = "link";

	public String id;
	public String categoryID;
	public String imageURL;
	public String title;
	public String description;
	public String link;

	/**
	 * Every key is read with getString, which throws JSONException when a key is absent, so a
	 * caller either gets an item with all six fields set or no item at all.
	 */
	public BreakingNewsItem(JSONObject breakingNewsFeed) throws JSONException {
		id = breakingNewsFeed.getString(ID);
		categoryID = breakingNewsFeed.getString(BREAKING_NEWS_CATOGORY_KEY);
		imageURL = breakingNewsFeed.getString(BREAKING_NEWS_IMAGE_KEY);
		title = breakingNewsFeed.getString(BREAKING_NEWS_TITLE_KEY);
		description = breakingNewsFeed.getString(BREAKING_NEWS_DESCRIPTION_KEY);
		link = breakingNewsFeed.getString(BREAKING_NEWS_LINK_KEY);
	}

	public String getCategoryID() {
		return categoryID;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}
}
