/*
 * Top-level catalog entry holding a name and an id. Its constructor adopts every already-built
 * edition whose mobileCat equals that id and sets itself as the edition's parent.
 */
package com.cyvalor.mdn.newspaper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainCatolog {
	private final String MAIN_CATOLOG_NAME = "name";
	private final String MAIN_CATOLOG_ID = "id";
	private String name;
	private String id;
	private ArrayList<EditionObject> editionObjects;
		
	public MainCatolog(JSONObject mainCatolog, ArrayList<EditionObject> editions) throws JSONException{
		name = mainCatolog.getString(MAIN_CATOLOG_NAME);
		id = mainCatolog.getString(MAIN_CATOLOG_ID);
		editionObjects = new ArrayList<EditionObject>();		
		// An edition that matches several catalogs is listed in each of them, and its parent
		// reference points to the last catalog built; an edition that matches none keeps a null
		// parent.
		for(int i=0;i<editions.size();i++)
			if(editions.get(i).getEditionMobileCat().equals(id)){
				editions.get(i).setEditionParent(this);
				editionObjects.add(editions.get(i));}
	}

	public String getId() {
		return id;
	}

	public ArrayList<EditionObject> getEditionObjects() {
		return editionObjects;
	}

	public String getName() {
		return name;
	}
}
