/*
 * Holds one lot's category record and converts it to and from a JSONObject using the key
 * constants. The lotCategory field maps to the "lot" key, while the other fields use keys named
 * after themselves.
 */
package com.cyvalor.mdn.downloadModule;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLotCategory {

    public static final String LOTID_KEY = "lotId";
    public static final String CATEGORY_KEY = "category";
    public static final String LOT_KEY = "lot";

    public static final String SKU_KEY = "sku";
    public static final String LOCAL_EDITION = "LOCAL_EDITION";
    public static final String NATION_EDITION = "NATION_EDITION";
    public static final String NIGHT_EDITION = "NIGHT_EDITION";

    public static final String SECTION_KEY = "section";



    public int lotId;
    public String category;
    public String lotCategory;
    public String sku;

    public String section;


    public DownloadLotCategory(int lotId, String category, String lotCategory, String sku, String section) {
        this.lotId = lotId;
        this.category = category;
        this.lotCategory = lotCategory;
        this.sku = sku;
        this.section = section;
    }

    /**
     * Keys are read in order, and a JSONException stops at the first missing or mistyped one,
     * leaving that field and all later ones at 0 or null. For example, JSON without "sku" sets
     * lotId, category and lotCategory but leaves sku and section null.
     */
    public DownloadLotCategory(JSONObject json){
        try {
            this.lotId = json.getInt(LOTID_KEY);
            this.category = json.getString(CATEGORY_KEY);
            this.lotCategory = json.getString(LOT_KEY);
            this.sku = json.getString(SKU_KEY);
            this.section = json.getString(SECTION_KEY);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson(){

        JSONObject  jsonObject = getJSONObject();
        return jsonObject.toString();
    }

    /**
     * Builds a new object on each call. If any put throws JSONException it returns null rather
     * than a partly filled object, and toJson calls toString on whatever this returns.
     */
    public JSONObject getJSONObject() {
        JSONObject        jObj = new JSONObject();

        try {
            jObj.put(LOTID_KEY, this.lotId);
            jObj.put(CATEGORY_KEY, this.category);
            jObj.put(LOT_KEY, this.lotCategory);
            jObj.put(SKU_KEY, this.sku);
            jObj.put(SECTION_KEY, this.section);
        } catch (JSONException e) {
            jObj = null;
            e.printStackTrace();
        }

        return jObj;
    }
}
