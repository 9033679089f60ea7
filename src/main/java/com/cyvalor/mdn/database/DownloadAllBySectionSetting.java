/*
 * Keeps a set of section titles in a private SharedPreferences file under the key "lotsList".
 * Static helpers can add one title, remove one, replace the whole set from a list of Lots, or
 * prune the set to titles still present in a given list. Every helper first calls init, which
 * caches the SharedPreferences handle in a static field. Every write uses commit, so it finishes
 * before the method returns.
 */
package com.cyvalor.mdn.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvalor.mdn.newspaper.Lots;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DownloadAllBySectionSetting {

    /**
     * Set on the first init call and reused after that, so only the first Context passed is used
     * to open the file.
     */
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences init(Context context) {
        if (sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences("DownloadAllBySectionSetting", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Keeps only the stored titles that still appear in sectionTitle, writes that subset back and
     * returns it. For example, with {A, B} stored and sections [B, C], the method stores and
     * returns {B}. An empty sectionTitle empties the stored set.
     */
    public static Set<String> getDownloadSectionSettingList(Context context, ArrayList<Lots> sectionTitle){
        SharedPreferences tempSharedPreferences = init(context);

        // The stored set is only read here, never modified; the filtered result goes into a new
        // HashSet.
        Set<String> lotList = tempSharedPreferences.getStringSet("lotsList", new HashSet<String>());
        Set<String> arrayList = new HashSet<String>();

        for(int i = 0; i<sectionTitle.size(); i++){
            if(lotList.contains(sectionTitle.get(i).getTitle())){
                arrayList.add(sectionTitle.get(i).getTitle());
            }
        }

        tempSharedPreferences.edit().clear();
        tempSharedPreferences.edit().putStringSet("lotsList", arrayList).commit();

        return arrayList;
    }

    public static void addDownloadSectionSettingList(Context context, String lotListString){
        SharedPreferences tempSharedPreferences = init(context);

        // Copy the stored set; the instance returned by getStringSet must not be modified
        Set<String> lotList = new HashSet<String>(tempSharedPreferences.getStringSet("lotsList", new HashSet<String>()));
        // Adding a title that is already present leaves the set unchanged.
        lotList.add(lotListString);

        tempSharedPreferences.edit().clear();
        tempSharedPreferences.edit().putStringSet("lotsList", lotList).commit();
    }

    public static void removeDownloadSectionSettingList(Context context, String lotListString){
        SharedPreferences tempSharedPreferences = init(context);

        // Copy the stored set; the instance returned by getStringSet must not be modified
        Set<String> lotList = new HashSet<String>(tempSharedPreferences.getStringSet("lotsList", new HashSet<String>()));
        // Removing a title that is not stored is a no-op, but the set is still written back.
        lotList.remove(lotListString);

        tempSharedPreferences.edit().clear();
        tempSharedPreferences.edit().putStringSet("lotsList", lotList).commit();
    }

    /**
     * Replaces the stored set with the titles of every entry in booklists; duplicate titles
     * collapse to one.
     */
    public static Set<String> setDownloadSectionSettingList(Context context, ArrayList<Lots> booklists){
        SharedPreferences tempSharedPreferences = init(context);

        Set<String> arrayList = new HashSet<String>();

        for(int i = 0; i<booklists.size(); i++){
                arrayList.add(booklists.get(i).getTitle());
        }

        tempSharedPreferences.edit().clear();
        tempSharedPreferences.edit().putStringSet("lotsList", arrayList).commit();

        return arrayList;
    }
}
