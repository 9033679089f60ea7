/*
 * Holds one section parsed from JSON; its constructor adopts every lot category whose parentcat_id
 * equals this section's id and sets itself on each one. EditionObject later claims the section and
 * calls setEditionObject. getAllDownloadLots gathers the items of the adopted categories, filtered
 * by their night flag, for EditionObject to combine.
 */
package com.cyvalor.mdn.newspaper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionCatogory {
	private final String SECTION_KEY_ID = "id";
	private final String SECTION_KEY_NAME = "name";
	private final String SECTION_KEY_TRANSLATE = "translate";
	private final String SECTION_KEY_PARENT_NAME = "parentCat";
	private final String SECTION_KEY_PARENT_ID = "parentcat_id";
	private String sectionId;
	private String sectionName;
	private String sectionTranslate;
	private String sectionParentName;
	private String sectionParentcatid;
	private ArrayList<LotCategory> lotCatogory;
	private EditionObject editionObject;
	
	/**
	 * Every key is required; a missing one throws to CatogorySorter, which then stops building the
	 * remaining sections and all editions and catalogs.
	 */
	public SectionCatogory(JSONObject sectionJsonObject, ArrayList<LotCategory> loCategories) throws JSONException{
		sectionId = sectionJsonObject.getString(SECTION_KEY_ID);
		sectionName = sectionJsonObject.getString(SECTION_KEY_NAME);
		sectionTranslate = sectionJsonObject.getString(SECTION_KEY_TRANSLATE);
		sectionParentName = sectionJsonObject.getString(SECTION_KEY_PARENT_NAME);
		sectionParentcatid = sectionJsonObject.getString(SECTION_KEY_PARENT_ID);
		lotCatogory = new ArrayList<LotCategory>();
		/**Operate to set data**/
		for(int i=0;i<loCategories.size();i++)
			if(loCategories.get(i).getLotParentID().equals(sectionId)){
				loCategories.get(i).setSectionCatogory(this);
				lotCatogory.add(loCategories.get(i));
			}
	}
	
	/**
	 * The two conditions exclude each other, so a category's items are added at most once. For
	 * example, with categories night "1" and "0", true returns only the first category's items and
	 * false returns only the second's.
	 */
	public ArrayList<Lots> getAllDownloadLots(boolean nightVersion){
		
		ArrayList<Lots> tempLots = new ArrayList<Lots>();
		for(int i=0;i<lotCatogory.size();i++){
			if(nightVersion && lotCatogory.get(i).isNight())
				tempLots.addAll(lotCatogory.get(i).getLotItems());
			if(!nightVersion && !lotCatogory.get(i).isNight())
				tempLots.addAll(lotCatogory.get(i).getLotItems());
		}
		return tempLots;
	}
	
	public String getSectionId() {
		return sectionId;
	}
	public String getSectionTitle() {
		return sectionName;
	}
	public String getSectionTranslate() {
		return sectionTranslate;
	}
	public String getSectionParentName() {
		return sectionParentName;
	}
	public String getSectionParentcatId() {
		return sectionParentcatid;
	}

	public ArrayList<LotCategory> getLotCategory() {
		return lotCatogory;
	}
	/**
	 * Called from EditionObject's constructor when the ids match; otherwise getEditionParent
	 * returns null.
	 */
	public void setEditionObject(EditionObject editionObject){
		this.editionObject = editionObject;
	}
	
	public EditionObject getEditionParent(){
		return editionObject;
	}
}
