/*
 * Keeps a list of download lot categories in SharedPreferences as JSON. parseNewJsonAndSave sorts
 * a server JSON object into lot categories and tags each as a night, nation or local edition. It
 * writes them as {"lot_array":[...]} under lotcategory_json in lotcategory_settings.data.
 * Constructing a helper reads that string back into DownloadLotCategory objects, which getSize and
 * get expose by index.
 */
package com.cyvalor.mdn.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvalor.mdn.newspaper.CatogorySorter;
import com.cyvalor.mdn.newspaper.EditionObject;
import com.cyvalor.mdn.newspaper.LotCategory;
import com.cyvalor.mdn.newspaper.SectionCatogory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotCategorySettingsHelper 
{
	private static final String TAG = "LotCategorySettingsHelper";
	
	public static final String LOTCATEGORY_SETTING_FILE = "lotcategory_settings.data";
	public static final String LOT_CATEGORY_JSON = "lotcategory_json";

	public static final String LOT_ARRAY_KEY = "lot_array";

	
	private Context callerContext;

	/**
	 * Filled once by the constructor and not reloaded, so it does not see a later
	 * parseNewJsonAndSave.
	 */
	private ArrayList<DownloadLotCategory> lotCategoryArray;
	
	public LotCategorySettingsHelper(Context caller)
	{
		this.callerContext = caller;
		this.lotCategoryArray = new ArrayList<DownloadLotCategory>();
		
		loadStoredLotCategoryJson();
	}
	
	public int getSize()
	{
		return this.lotCategoryArray.size();
	}
	
	public DownloadLotCategory get(int index)
	{
		return this.lotCategoryArray.get(index);
	}
	
	/**
	 * A missing or empty string leaves the list empty. A JSONException stops parsing, but
	 * categories added before it stay in the list.
	 */
	private void loadStoredLotCategoryJson()
	{
		SharedPreferences pref = this.callerContext.getSharedPreferences(LOTCATEGORY_SETTING_FILE, Context.MODE_PRIVATE);
		String lotCategoryStr = pref.getString(LOT_CATEGORY_JSON, null);
		
		if(lotCategoryStr != null && lotCategoryStr.length() > 0)
		{
			try
			{
				JSONObject lotCategoryJsonObject = new JSONObject(lotCategoryStr);
				
				JSONArray lotArrayObject = lotCategoryJsonObject.getJSONArray(LOT_ARRAY_KEY);
				
				for(int i=0; i < lotArrayObject.length(); i++)
				{
					JSONObject lotObject = (JSONObject)lotArrayObject.get(i);
					
					DownloadLotCategory lotCategory = new DownloadLotCategory(lotObject);
					
					this.lotCategoryArray.add(lotCategory);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the container it built, which is an empty JSONObject when there are no categories.
	 * In that case nothing is written and any previously stored list is kept. Each lot ID must
	 * parse as an int, because a NumberFormatException from Integer.parseInt is not caught here.
	 */
	public static JSONObject parseNewJsonAndSave(JSONObject jsonObject, Context caller)
	{
		CatogorySorter catogorySorter = new CatogorySorter(jsonObject);
		
		JSONArray lotArray = new JSONArray();
		JSONObject containerObject = new JSONObject();
		
		for (int i = 0; i < catogorySorter.getLotCategories().size(); i++)
		{
			LotCategory lotCategory = (LotCategory) catogorySorter.getLotCategories().get(i);
			
			// The night check comes first, so a night lot is tagged NIGHT_EDITION whatever its
			// section's edition. Other lots get NATION_EDITION when their section's parent edition
			// is a nation edition, else LOCAL_EDITION.
			if(lotCategory.isNight())
			{
				DownloadLotCategory lot = new DownloadLotCategory(Integer.parseInt(lotCategory.getLotID()),
						"NIGHT_EDITION", 
						lotCategory.getLotName(), 
						lotCategory.getLotSKU(), 
						lotCategory.getLotParentName());
				lotArray.put(lot.getJSONObject());
			} else
			{
				SectionCatogory section  = lotCategory.getSectionCatogory();
				EditionObject edition = section.getEditionParent();
				if(edition.getIsNation())
				{
					DownloadLotCategory lot = new DownloadLotCategory(Integer.parseInt(lotCategory.getLotID()),
							"NATION_EDITION", 
							lotCategory.getLotName(), 
							lotCategory.getLotSKU(), 
							lotCategory.getLotParentName());
					lotArray.put(lot.getJSONObject());
				} else
				{
					DownloadLotCategory lot = new DownloadLotCategory(Integer.parseInt(lotCategory.getLotID()),
							"LOCAL_EDITION", 
							lotCategory.getLotName(), 
							lotCategory.getLotSKU(), 
							lotCategory.getLotParentName());
					lotArray.put(lot.getJSONObject());
				}
			}
		}
		
		if(lotArray.length() > 0)
		{
			try
			{
				containerObject.put(LOT_ARRAY_KEY, lotArray);
				
				Log.v(TAG, "Found DownloadLot:" + containerObject.toString());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			SharedPreferences pref = caller.getSharedPreferences(LOTCATEGORY_SETTING_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			
			editor.putString(LOT_CATEGORY_JSON, containerObject.toString());
			// commit writes synchronously, so a helper constructed afterwards reads the new list.
			editor.commit();
		}
		
		return containerObject;
	}

	public void saveLotCategoryJson(JSONObject lotCategory) 
	{
	}
}
