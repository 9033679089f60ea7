package com.cyvalor.mdn.downloadModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class to store data.
 * 
 *
 */

public class DownloadEditionCategory {
	
    public static final String ID_KEY = "id";
    public static final String NAME_KEY = "name";
    public static final String SUBSCRIPTION_KEY = "subscription";
    public static final String ISNATION_KEY = "isnation";
    public static final String NIGHT_KEY = "night";
  

	public int id;					//id for that category
	public String name;				//name of that category
	public boolean subscription;	//boolean separates between free and subscription
	public boolean isnationFlag;
	public boolean nightFlag;
	
	/**
	 * Constructor for Download Edition Category Class
	 * @param id
	 * @param name
	 * @param subscription
	 * @param isnation
	 * @param night
	 */
	public DownloadEditionCategory(int id, String name, boolean subscription, boolean isnation, boolean night) {
		this.id = id;
		this.name = name;
		this.subscription = subscription;
		this.isnationFlag = isnation;
		this.nightFlag = night;
	}
	
	/**
	 * A missing or wrongly typed key stops reading at that key. Later fields keep 0, null or
	 * false, and no exception reaches the caller.
	 */
	public DownloadEditionCategory(JSONObject obj) {
		try {
			this.id = obj.getInt(ID_KEY);
			this.name = obj.getString(NAME_KEY);
			this.subscription = obj.getBoolean(SUBSCRIPTION_KEY);
			this.isnationFlag = obj.getBoolean(ISNATION_KEY);
			this.nightFlag = obj.getBoolean(NIGHT_KEY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/* Convert the DownloadEditionCategory in JSON Format */
	public String toJson() {
		JSONObject obj = getJSONObject();
		return obj.toString();
	}
			
	/**
	 * Uses the same keys as the JSON constructor, so the output can be read back by it.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put(ID_KEY, this.id);
			obj.put(NAME_KEY, this.name);
			obj.put(SUBSCRIPTION_KEY, this.subscription);
			obj.put(ISNATION_KEY, this.isnationFlag);
			obj.put(NIGHT_KEY, this.nightFlag);

		} catch (JSONException e) {
			//Should not happen
			e.printStackTrace();
			// On a JSONException the result is null, not a partial object.
			obj = null;
		}
        return obj;
    }	
		
}
