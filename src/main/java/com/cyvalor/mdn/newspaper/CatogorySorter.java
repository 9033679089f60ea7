/*
 * Builds a five-level catalog tree from one JSON object by parsing the arrays "books",
 * "LotCategory", "SectionCategory", "EditionCategory" and "mobileCat" in that order. Each level's
 * constructor receives the list built just before it, keeps the entries whose parent id matches
 * its own id, and sets back-references on them. The order is required, because a level can only
 * link children that already exist. The getters return the flat lists for each level, whose
 * entries are also linked into the tree.
 */
package com.cyvalor.mdn.newspaper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CatogorySorter {

	private ArrayList<MainCatolog> mainCatologs;
	private ArrayList<EditionObject> editionObject;
	private ArrayList<SectionCatogory> sections;
	private ArrayList<LotCategory> lotCategories; 
	private ArrayList<Lots> lots;
	
	
	public CatogorySorter(JSONObject jsonObject){
		
		// The lists are created before anything can throw, so the getters never return null. A
		// JSONException, such as one from a missing array key, stops parsing at that point: it is
		// printed, the lists keep what was already added, and every later level stays empty.
		try {
			mainCatologs = new ArrayList<MainCatolog>();
			editionObject = new ArrayList<EditionObject>();
			sections = new ArrayList<SectionCatogory>();
			lotCategories = new ArrayList<LotCategory>();
			lots = new ArrayList<Lots>();
		/**first of all get all lots**/
		for(int i=0;i<jsonObject.getJSONArray("books").length();i++){
			Lots tempLots = new Lots(jsonObject.getJSONArray("books").getJSONObject(i));
			lots.add(tempLots);
		}
		
		/**get lots category**/
		for(int i=0;i<jsonObject.getJSONArray("LotCategory").length();i++){
			// Each new LotCategory claims its items from the full item list; an item that matches
			// no category stays only in the flat list.
			LotCategory tempLotCategory = new LotCategory(
					jsonObject.getJSONArray("LotCategory").getJSONObject(i), lots);
			lotCategories.add(tempLotCategory);
		}
		
		/**get section category**/
		for(int i=0;i<jsonObject.getJSONArray("SectionCategory").length();i++){
			SectionCatogory tempSection = new SectionCatogory(
					jsonObject.getJSONArray("SectionCategory").getJSONObject(i), lotCategories);
			sections.add(tempSection);
		}
		
		/**getEdition category**/
		for(int i=0;i<jsonObject.getJSONArray("EditionCategory").length();i++){
			// Sections are passed in already linked to their lot categories, so an edition reaches
			// its items through its sections.
			EditionObject tempSection = new EditionObject(
					jsonObject.getJSONArray("EditionCategory").getJSONObject(i), sections);
			editionObject.add(tempSection);
		}
		
		/**fetch main catolog**/
		for(int i=0;i<jsonObject.getJSONArray("mobileCat").length();i++){
			// Main catalogs come last and match editions by their mobileCat value, not by
			// parentcat_id.
			MainCatolog tempMainCatolog = new MainCatolog(
					jsonObject.getJSONArray("mobileCat").getJSONObject(i), editionObject);
			mainCatologs.add(tempMainCatolog);
		}		
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<MainCatolog> getMainCatologs() {
		return mainCatologs;
	}

	public ArrayList<EditionObject> getEditionObject() {
		return editionObject;
	}

	public ArrayList<SectionCatogory> getSections() {
		return sections;
	}

	public ArrayList<LotCategory> getLotCategories() {
		return lotCategories;
	}

	public ArrayList<Lots> getLots() {
		return lots;
	}
	
}
