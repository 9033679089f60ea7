/*
 * Holds a per-lot boolean download flag in a JSON object keyed by the lot ID as a string, stored
 * in lotdownloadflag.data. Flags are read and changed in memory, and saveChanges writes them back
 * only after something changed.
 */
package com.cyvalor.mdn.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LotDownloadFlagHelper 
{

	private Context callerActivity;

	private JSONObject lotFlagMap;
	public static final String LOTDOWNLOADFLAG_SETTING_FILE = "lotdownloadflag.data";
	public static final String LOTDOWNLOADFLAG_JSON = "lotdownloadflag_json";
	
	/**
	 * Set by every successful put, so saveChanges can skip writing when nothing changed.
	 */
	private boolean isDirtyFlag = false; 
	
	public LotDownloadFlagHelper(Context caller)
	{
		this.callerActivity = caller;
		SharedPreferences pref = caller.getSharedPreferences(LOTDOWNLOADFLAG_SETTING_FILE, Context.MODE_PRIVATE);
		String lotFlagJson = pref.getString(LOTDOWNLOADFLAG_JSON, null);
		
		// An unparsable stored string is dropped and the map starts empty.
		if(lotFlagJson != null && lotFlagJson.length() > 0)
		{
			try {
				this.lotFlagMap = new JSONObject(lotFlagJson);
			} catch (JSONException e) {
				e.printStackTrace();
				
				this.lotFlagMap = new JSONObject();
			}
		} else
		{
			this.lotFlagMap = new JSONObject();
		}
	}
	
	/**
	 * An unseen lot defaults to true and is recorded: for lot 7 the map gains "7":true and is
	 * marked dirty. A stored value that is not a boolean also throws and is overwritten with true.
	 */
	public boolean getDownloadFlag(int lotId)
	{
		boolean retVal = true;
		
		try 
		{
			retVal = this.lotFlagMap.getBoolean("" + lotId);
		} catch (JSONException e)
		{
			// No flag stored yet: default to true and remember it
			try {
				this.isDirtyFlag = true;
				this.lotFlagMap.put("" + lotId, true);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		return retVal;
	}
	
	public void setDownloadFlag(int lotId, boolean flag)
	{
		try
		{
			this.lotFlagMap.put("" + lotId, flag);
			
			this.isDirtyFlag = true;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void saveChanges()
	{
		if(this.isDirtyFlag)
		{
			// Cleared before writing, so a second saveChanges with no new changes does nothing.
			this.isDirtyFlag = false;
			
			SharedPreferences pref = this.callerActivity.getSharedPreferences(LOTDOWNLOADFLAG_SETTING_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
		
			edit.putString(LOTDOWNLOADFLAG_JSON, lotFlagMap.toString());
			edit.commit();
		}
	}
}
