/*
 * Collects search result rows parsed from JSON arrays in arrival order, so later pages are
 * appended after earlier ones. If an element fails to parse, JSONException is thrown after the
 * rows before it have already been added.
 */
package com.cyvalor.mdn.store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * use this class to add JsonObject to ArrayList of SearchResultObject.
 * @see {@link SearchResultObject}
 * 
 */
public class SearchObjectContainer
{

	private ArrayList<SearchResultObject> arrayList;

	public SearchObjectContainer(JSONArray result) throws JSONException
	{
		arrayList = new ArrayList<SearchResultObject>();
		addNewResult(result);
	}

	public void addNewResult(JSONArray result) throws JSONException
	{
		if (arrayList != null)
		{
			for (int i = 0; i < result.length(); i++)
			{
				SearchResultObject object = new SearchResultObject(result.getJSONObject(i));
				arrayList.add(object);
			}
		}
	}

	private boolean getItemIsValid(String bookID)
	{
		for (int i = arrayList.size() - 1; i > 0; i--)
		{
			if (bookID.equals(arrayList.get(i).getMag_id()))
				return true;
		}
		return false;
	}

	public ArrayList<SearchResultObject> getSearchList()
	{
		// Returns the live list itself, so adapters that read it see rows appended later.
		return arrayList;
	}

}
