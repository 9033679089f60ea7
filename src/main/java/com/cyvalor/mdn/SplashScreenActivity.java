/*
 * Shows the splash screen until URLHelp, given the base URL, reports success through the callback;
 * it then opens MainActivity and finishes itself. Its base context gets the saved locale.
 */
package com.cyvalor.mdn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreenActivity extends BaseActivity {

	public interface OnSuccessInit {
		void onSuccess();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new URLHelp(this, HttpUrl.BASE_URL, new OnSuccessInit() {
			@Override
			public void onSuccess() {
				startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
				// Finishing removes the splash from the back stack, so Back in MainActivity does
				// not return here.
				finish();
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context in the saved language before the activity creates its views.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}
}
