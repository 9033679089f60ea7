/*
 * Holds one lot category parsed from JSON; its constructor collects every item whose
 * lotcategory_id equals this category's id and sets itself on each of those items. SectionCatogory
 * later adopts the category by parentcat_id and calls setSectionCatogory.
 * SectionCatogory.getAllDownloadLots uses isNight to split categories into day and night sets.
 */
package com.cyvalor.mdn.newspaper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LotCategory {
	private final String LOTS_ID = "id";
	private final String LOTS_NAME = "name";
	private final String LOTS_TRANSLATE = "translate";
	private final String LOTS_PARENT_NAME = "parentCat";
	private final String LOTS_SKU = "sku";
	private final String LOTS_PARENT_ID = "parentcat_id";
	public static final String LOTS_IS_NIGHT = "night";
	private String lotID;
	private String lotName;
	private String lotTranslate;
	private String lotParentName;
	private String lotSKU;
	private String lotIsNight;
	private String lotParentID;
	/**
	 * The initializer ensures getLotItems returns an empty list, not null, even if parsing throws
	 * before the list is recreated below.
	 */
	private ArrayList<Lots> lotArrayList = new ArrayList<Lots>();
	private SectionCatogory sectionCatogory;
	public LotCategory(JSONObject lotsCategory, ArrayList<Lots> lots) {
		// Unlike the other levels, this catches JSONException itself. If a key is missing, the
		// fields read after it stay null, no items are linked, and the caller still adds the
		// object to its list.
		try {
			lotID = lotsCategory.getString(LOTS_ID);
			lotName = lotsCategory.getString(LOTS_NAME);
			lotTranslate = lotsCategory.getString(LOTS_TRANSLATE);
			lotParentName = lotsCategory.getString(LOTS_PARENT_NAME);
			lotSKU = lotsCategory.getString(LOTS_SKU);
			lotIsNight = lotsCategory.getString(LOTS_IS_NIGHT);
			lotParentID = lotsCategory.getString(LOTS_PARENT_ID);
			lotArrayList = new ArrayList<Lots>();
			/**need to match it from arraylist byitems**/
			for(int i=0;i<lots.size();i++)
				if(lots.get(i).getLotCatogoryID().equals(lotID)){
					lots.get(i).setLotsCategory(this);
					lotArrayList.add(lots.get(i));}
						
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
	}
	public String getLotID() {
		return lotID;
	}
	public String getLotName() {
		return lotName;
	}
	public String getLotParentName() {
		return lotParentName;
	}
	public String getLotParentID() {
		return lotParentID;
	}
	public String getLotTranslate() {
		return lotTranslate;
	}
	
	public ArrayList<Lots> getLotItems(){
		return lotArrayList;
	}
	
	public boolean isNight(){
		// Calling "1".equals on the constant means a null value left by a failed parse reads as
		// not night instead of throwing.
		return "1".equals(lotIsNight) ? true : false;
	}
	
	public String getLotSKU(){
		return lotSKU;
	}
	
	public void setSectionCatogory(SectionCatogory sectionCatogory){
		this.sectionCatogory = sectionCatogory;
	}
	
	public SectionCatogory getSectionCatogory(){
		return sectionCatogory;
	}
}
