/*
 * Hosts the login fragment declared in its layout, with the action bar hidden, and forwards every
 * activity result to that fragment when it is a LoginFragment, so results from activities it
 * started reach the fragment's own handler.
 */
package com.cyvalor.mdn.membership;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.internal.CallbackManagerImpl;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

public class LoginFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_fragment_activity_layout);
		getActionBar().hide();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.membership_loginFragment);
		Log.v("facebook main activity call", "reconnect" + (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()));
		if (f instanceof LoginFragment)
			f.onActivityResult(requestCode, resultCode, data);
	}
}
