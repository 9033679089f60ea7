/*
 * Places the settings fragments when the activity is created and attaches its base context through
 * LocaleHelper.
 */
package com.cyvalor.mdn.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.LocaleHelper;
import com.cyvalor.mdn.R;

/**
 * Settings host. The settings list sits in myFrame1; a tablet also shows myFrame2 with the
 * download settings beside it.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);

		// Computed once and used both to show myFrame2 and to decide whether to add the right-hand
		// fragment, so the frame and its content agree.
		boolean isTablet = getDeviceLayoutType(this) == TABLET_LAYOUT;
		if (isTablet) {
			findViewById(R.id.myFrame2).setVisibility(View.VISIBLE);
		}

		// After recreation the fragment manager restores the fragments itself; adding them again
		// would stack duplicates in the same frames.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.myFrame1, new SettingFragment_left());
			if (isTablet) {
				fragmentTransaction.add(R.id.myFrame2, new SettingFragment_right());
			}
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}
}
