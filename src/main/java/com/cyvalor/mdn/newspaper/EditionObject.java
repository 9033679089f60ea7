/*
 * Holds one edition parsed from JSON and, while it is being constructed, adopts every
 * already-built section whose parentcat_id equals this edition's id, setting itself as that
 * section's edition. MainCatolog later calls setEditionParent to link the edition upward.
 * getAllDownloadLots walks down through the sections to collect items for either the day or the
 * night version.
 */
package com.cyvalor.mdn.newspaper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditionObject {
private final String EDITION_ID_KEY = "id";
private final String EDITION_NAME_KEY = "name";
private final String EDITTON_TRANSLATE_KEY = "translate";
private final String EDITTON_PARENT_CAT_KEY = "parentCat";
private final String EDITTON_PARRENT_ID_KEY = "parentcat_id";
private final String EDITTON_SUBSCRIPTION_KEY = "subscription";
private final String EDITTON_IS_NATION = "isnation";
private final String EDITTON_IS_NIGHT = "night";
private final String EDITTON_MOBILE_CAT = "mobileCat";
/**
 * These two constants hold the same keys as EDITTON_IS_NATION and EDITTON_IS_NIGHT, so the boolean
 * fields and the string-based getters read the same JSON values.
 */
private final String EDITION_IS_NATION = "isnation";
private final String EDITON_NIGHT = "night";
/**
 * These flags become true only for the exact string "1"; "0", "true" or an empty value leave them
 * false.
 */
private boolean isNation = false;
private boolean night= false;
private String editionID;
private String editionTitle;
private String editionTranslate;
private String editionParentCatogery;
private String editionParentID;
private String editionSubKey;
private String editionIsNation;
private String editionIsNight;
private String editionMobileCat;
private ArrayList<SectionCatogory> sections;
private MainCatolog mainCatolog;
	/**
	 * Every key is read with getString, so a missing key throws to the caller, and CatogorySorter
	 * then stops building all remaining editions.
	 */
	public EditionObject(JSONObject edditionObject, ArrayList<SectionCatogory> sections) throws JSONException{
		editionID = edditionObject.getString(EDITION_ID_KEY);
		editionTitle = edditionObject.getString(EDITION_NAME_KEY);
		editionTranslate = edditionObject.getString(EDITTON_TRANSLATE_KEY);
		editionParentCatogery = edditionObject.getString(EDITTON_PARENT_CAT_KEY);
		editionParentID = edditionObject.getString(EDITTON_PARRENT_ID_KEY);
		editionSubKey = edditionObject.getString(EDITTON_SUBSCRIPTION_KEY);
		editionIsNation = edditionObject.getString(EDITTON_IS_NATION);
		editionIsNight = edditionObject.getString(EDITTON_IS_NIGHT);
		editionMobileCat = edditionObject.getString(EDITTON_MOBILE_CAT);
		if(edditionObject.getString(EDITION_IS_NATION)!=null && 
							edditionObject.getString(EDITION_IS_NATION).equals("1"))
			isNation = true;
		if(edditionObject.getString(EDITON_NIGHT)!=null && edditionObject.getString(EDITON_NIGHT).equals("1"))
			night = true;
		/**fetch section categories**/
		this.sections = new ArrayList<SectionCatogory>();
		// Matching uses string equality on ids. A section that matches several editions is added
		// to each of them, and its back-reference ends up on the last edition built.
		for(int i=0;i<sections.size();i++)
			if(sections.get(i).getSectionParentcatId().equals(editionID)){
				sections.get(i).setEditionObject(this);
				this.sections.add(sections.get(i));}
	}
	
	public String getEditionID() {
		return editionID;
	}
	public String getEditionTitle() {
		return editionTitle;
	}
	public String getEditionTranslate() {
		return editionTranslate;
	}
	public String getEditionParentCatogery() {
		return editionParentCatogery;
	}
	public String getEditionParentID() {
		return editionParentID;
	}
	public boolean getIsNation() {
		return isNation;
	}
	public boolean getNight() {
		return night;
	}
	/**
	 * Unlike the nation and night getters, which test for "1", this returns true only for the
	 * string "true", so a value of "1" gives false.
	 */
	public boolean getEditionSubKey() {
		return editionSubKey.equals("true") ? true : false;
	}
	public boolean getEditionIsNation() {
		return editionIsNation.equals("1") ? true : false;
	}
	public boolean getEditionIsNight() {
		return editionIsNight.equals("1") ? true : false;
	}
	public String getEditionMobileCat() {
		return editionMobileCat;
	}
	/**
	 * Joins each section's filtered items in section order. For example, with nightVersion false,
	 * only items from lot categories whose night value is not "1" are returned.
	 */
	public ArrayList<Lots> getAllDownloadLots(boolean nightVersion){
		ArrayList<Lots> tempLots = new ArrayList<Lots>();
		for(int i=0;i<sections.size();i++)
			tempLots.addAll(sections.get(i).getAllDownloadLots(nightVersion));
		return tempLots;
	}
	
	/**
	 * Called only from MainCatolog's constructor; until then getMainCatolog returns null.
	 */
	public void setEditionParent(MainCatolog mainCatolog){
		this.mainCatolog = mainCatolog;
	}
	
	public MainCatolog getMainCatolog(){
		return mainCatolog;
	}
	
	public ArrayList<SectionCatogory> getSectionsList(){
		return sections;
	}
}
