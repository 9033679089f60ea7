/*
 * Keeps a list of download edition categories backed by one JSON string in a private preferences
 * file. The constructor reads that string once and turns each element of its "edition_array" into
 * a DownloadEditionCategory, which getSize and get then expose by index. The static
 * parseNewJsonAndSave rebuilds the array from a CatogorySorter built over fresh JSON and
 * overwrites the stored string. An existing helper keeps its old list until a new one is
 * constructed.
 */
package com.cyvalor.mdn.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyvalor.mdn.newspaper.CatogorySorter;
import com.cyvalor.mdn.newspaper.EditionObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditionCategorySettingsHelper {
    private static final String TAG = "EditionCategorySettingsHelper";
    public final static String EDITIONCATEGORY_SETTING_FILE = "editioncategory_settings.data";
    public final static String EDITION_CATEGORY_JSON_PREFKEY = "editioncategory_json";
    public final static String EDITION_ARRAY_KEY = "edition_array";
    private Context callerContext;
    /**
     * Filled once by the constructor and never reloaded, so it reflects the stored JSON as of
     * construction time.
     */
    private ArrayList<DownloadEditionCategory> editionCategoryArray;


    public int getSize() {
        return editionCategoryArray.size();
    }

    public DownloadEditionCategory get(int index) {
        return editionCategoryArray.get(index);
    }

    public EditionCategorySettingsHelper(Context caller) {
        this.callerContext = caller;
        this.editionCategoryArray = new ArrayList<DownloadEditionCategory>();
        this.loadStoredEditionCategoryJson();
    }

    /**
     * A missing or empty stored string leaves the list empty. A JSONException stops parsing where
     * it occurs, so entries already added stay in the list and the rest are dropped.
     */
    private void loadStoredEditionCategoryJson() {
        SharedPreferences sharedPreferences = callerContext.getSharedPreferences(EDITIONCATEGORY_SETTING_FILE, Context.MODE_PRIVATE);
        String storedEditionCategoryJson = sharedPreferences.getString(EDITION_CATEGORY_JSON_PREFKEY, null);
        if (storedEditionCategoryJson != null && storedEditionCategoryJson.length() > 0) {
            try {
                JSONObject editionCategoryJsonObject = new JSONObject(storedEditionCategoryJson);
                JSONArray editionArrayObject = editionCategoryJsonObject.getJSONArray(EDITION_ARRAY_KEY);
                for (int i = 0; i < editionArrayObject.length(); i++) {
                    JSONObject editionObject = (JSONObject) editionArrayObject.get(i);

                    DownloadEditionCategory editionCategory = new DownloadEditionCategory(editionObject);
                    editionCategoryArray.add(editionCategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null without saving when caller is null; otherwise returns the object it built,
     * which has no "edition_array" key when no editions were found.
     */
    public static JSONObject parseNewJsonAndSave(JSONObject newEditioncategoryJson, Context caller) {
        if (caller == null) {
            return null;
        }

        CatogorySorter catogorySorter = new CatogorySorter(newEditioncategoryJson);

        JSONArray sortArray = new JSONArray();
        JSONObject saveCategoryObject = new JSONObject();
        for (int i = 0; i < catogorySorter.getEditionObject().size(); i++) {
            EditionObject editionCategory = (EditionObject) catogorySorter.getEditionObject().get(i);

            // Edition IDs arrive as strings and are parsed to int here, so a non-numeric ID throws
            // NumberFormatException before anything is saved.
            DownloadEditionCategory edition = new DownloadEditionCategory(Integer.parseInt(editionCategory.getEditionID()), editionCategory.getEditionTitle(), editionCategory.getEditionSubKey(), editionCategory.getIsNation(), editionCategory.getNight());
            sortArray.put(edition.getJSONObject());
        }

        // With no editions the stored string is left untouched, so a list saved earlier survives
        // an empty update.
        if (sortArray.length() > 0) {
            try {

                saveCategoryObject.put(EDITION_ARRAY_KEY, sortArray);
                Log.v(TAG, "Found Edition:" + saveCategoryObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences sharedPreferences = caller.getSharedPreferences(EDITIONCATEGORY_SETTING_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(EDITION_CATEGORY_JSON_PREFKEY, saveCategoryObject.toString());
            // commit writes synchronously, so a helper constructed right after this call reads the
            // new array.
            edit.commit();
        }
        return saveCategoryObject;
    }
}
