/*
 * Dialog-style activity for an existing user, offering login, register and reset-password buttons
 * plus a "don't show again" checkbox. Register and reset-password return RESULT_OK with the
 * buttonClick extra set to "register" or "resetPass". Login finishes without setting a result, so
 * the caller receives RESULT_CANCELED. The checkbox writes its state to shared preferences
 * immediately.
 */
package com.cyvalor.mdn.membership;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

public class ExistingUserActivity extends BaseActivity {

	public static final String BUTTON_ACTION_KEY = "buttonClick";
	public static final String NO_POPUP_AGAIN = "noPop";
	private int LAYOUT_MAIN  = R.layout.existing_user_layout;
	/**
	 * Switch case labels must be compile-time constants, which is why these ids are final fields.
	 */
	private final int BUTTON_REGISTER = R.id.existing_user_main_register;
	private final int BUTTON_RESET_PASS = R.id.existing_user_main_reset_pass;
	private final int BUTTON_LOGIN = R.id.existing_user_main_login;

	private final int CHECKBOX_NO_POP = R.id.existing_user_main_not_popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();
		initButton();
		initCheckBook();

	}

	private void initCheckBook() {
		CheckBox checkBook = (CheckBox) findViewById(CHECKBOX_NO_POP);
		checkBook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The preferences file name and the key are both NO_POPUP_AGAIN, so readers must
				// use that name for both.
				SharedPreferences sharedPreferences = getSharedPreferences(NO_POPUP_AGAIN, Context.MODE_PRIVATE);
				// commit writes the preference to disk synchronously, so it is stored before this
				// listener returns.
				sharedPreferences.edit().putBoolean(NO_POPUP_AGAIN, isChecked).commit();
			}
		});
	}

	private void initButton() {

		View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				switch(v.getId()) {
				case BUTTON_LOGIN:
					// Login sets no result, and finish() then returns the default RESULT_CANCELED
					// with no data.
					break;
				case BUTTON_REGISTER:
					intent.putExtra(BUTTON_ACTION_KEY, "register");
					setResult(RESULT_OK, intent);
					break;
				case BUTTON_RESET_PASS:
					intent.putExtra(BUTTON_ACTION_KEY, "resetPass");
					setResult(RESULT_OK, intent);
					break;
				}

				finish();
			}
		};

		((Button)findViewById(BUTTON_LOGIN)).setOnClickListener(buttonOnClickListener);
		((Button)findViewById(BUTTON_REGISTER)).setOnClickListener(buttonOnClickListener);
		((Button)findViewById(BUTTON_RESET_PASS)).setOnClickListener(buttonOnClickListener);
	}

	private void initWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LAYOUT_MAIN);
		setFinishOnTouchOutside(false);
		// Like the other window features, FEATURE_NO_TITLE must be requested before
		// setContentView, which initWindow does first.
		getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);
		

    	WindowManager.LayoutParams params = getWindow().getAttributes();
		// Layout type 0 stretches the window to full width (-1 is MATCH_PARENT), and any other
		// type sizes it to three quarters of the screen.
		switch(getDeviceLayoutType(this)) {
			case 0:
				params.width = -1;
			break;
			default:
        		DisplayMetrics displaymetrics = new DisplayMetrics();
        		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        		int height = displaymetrics.heightPixels;
        		int width = displaymetrics.widthPixels;
        		// Multiplying before dividing keeps integer precision: a 1200 by 1920 screen gives
        		// a 900 by 1440 window, and a width of 1201 gives 3603/4 = 900.
        		params.width = width*3/4;
        		params.height = height*3/4;
				break;
		}
		// The modified params take effect only once they are written back to the window here.
		getWindow().setAttributes(params);
	}
}
