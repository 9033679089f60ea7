/*
 * Reuses StoreFragment's screen for subscriptions: it records the subscription analytics screen,
 * passes isStore false to the parent through the savedInstanceState bundle, and ignores
 * downloadStoreJson calls that carry search data.
 */
package com.cyvalor.mdn.store;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;

public class MySubFragment extends StoreFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A fresh Bundle is made when none is given, so the flag can be set before delegating.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		
		AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_subscription));
		Log.v("Analytics  .... ", "Subscription screen ");
		
		savedInstanceState.putBoolean("isStore", false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void downloadStoreJson(String jsonID,boolean isInternetNeedConfirm,Intent searchData) {
		// Only calls with a null searchData reach the parent; others do nothing.
		if (searchData == null) super.downloadStoreJson(jsonID,isInternetNeedConfirm,null);

	}
	
}
