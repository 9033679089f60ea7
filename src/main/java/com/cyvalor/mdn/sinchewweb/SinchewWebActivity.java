/*
 * Hosts one web fragment, handing it a page position and, for position 6, a url from the launching
 * intent. newIntent builds that intent; onCreate reads it, logs an analytics screen name and puts
 * the fragment into its container.
 */
package com.cyvalor.mdn.sinchewweb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;

public class SinchewWebActivity extends FragmentActivity {
	/**
	 * Stays -1 only until onCreate reads the intent; a missing position extra becomes 0.
	 */
	private int position = -1;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sichew_web_activity);

		if (getIntent() != null) {

			position = getIntent().getIntExtra("position", 0);
			// position 6 is the voting page, which takes its url from the intent
			if(position == 6){
				url = getIntent().getStringExtra("url");
			}
		}
		AppUtlity.analyticsScreenName(getApplication(),getString(R.string.analytics_website));
		Log.v("Analytics  .... ", "Website screen ");
		FragmentManager fm = getSupportFragmentManager();

		// Get the fragment
		Fragment fragment = createFragment();

		// replace runs on every create, so a fragment the system restored is swapped for a fresh
		// one built from the intent.
		fm.beginTransaction()
				.replace(R.id.sinchewactivity_sinchewwebfragment, fragment)
				.commit();
	}

	public static Intent newIntent(Context packageContext, int pos ,String u) {
		Intent i = new Intent(packageContext, SinchewWebActivity.class);
		i.putExtra("position", pos);
		// The url is always stored, but only position 6 reads it back.
		i.putExtra("url",u);
		return i;
	}

	protected Fragment createFragment() {
		return SinchewWebFragment.newInstance(position,url);
	}

}
