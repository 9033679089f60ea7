/*
 * Checks the registration form and sends it as one GET request whose query carries every field
 * URL-encoded. register checks, in order, for empty fields, a valid email and a network, and stops
 * at the first failure with a dialog. Only then does it read the social extras and start a
 * JsonDownloader. onFinishDownload runs later with the server's JSON and needs the password kept
 * in passwordtxt.
 */
package com.cyvalor.mdn.membership;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form. LoginFragment opens it empty, or prefilled from a social sign-in that found
 * no account. A successful registration stores the new user as the current user and returns
 * RESULT_OK.
 */
public class RegisterActivity extends BaseActivity implements JsonDownloader.JsonCallback {

	// prefill keys
	public static final String REGISTER_FIRST_NAME_KEY = "register_first_name";
	public static final String REGISTER_LAST_NAME_KEY = "register_last_name";
	public static final String REGISTER_EMAIL_KEY = "register_email";
	public static final String REGISTER_GENDER_KEY = "register_gender";
	public static final String REGISTER_PICTURE_KEY = "register_picture";
	public static final String REGISTER_FACEBOOK_ID = "register_fb_id";
	public static final String REGISTER_GOOGLE_PLUS_ID = "register_google_plus_id";

	public static final String REGISTER_GENDER_MALE = "male";
	public static final String REGISTER_GENDER_FEMALE = "female";

	private final int CONTENT_VIEW_LAYOUT = R.layout.register_layout;

	private EditText firstName;
	private EditText lastName;
	private EditText email;
	private EditText password;
	private RadioButton male;
	private RadioButton female;

	/**
	 * Set by register and read by onFinishDownload to build the LoginUser, so each reply depends
	 * on the value from the last submit.
	 */
	private String passwordtxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CONTENT_VIEW_LAYOUT);

		initEditText();
		initButton();
	}

	/**
	 * Finds the form fields and fills them from the extras LoginFragment sends
	 */
	private void initEditText() {
		firstName = (EditText) findViewById(R.id.register_edittext_first_name);
		lastName = (EditText) findViewById(R.id.register_edittext_last_name);
		email = (EditText) findViewById(R.id.register_edittext_email);
		password = (EditText) findViewById(R.id.register_edittext_password);
		male = (RadioButton) findViewById(R.id.register_radio_male);
		female = (RadioButton) findViewById(R.id.register_radio_female);

		Bundle bundle = getIntent().getExtras();
		// Without extras the form stays empty and this code checks neither radio button; with
		// extras, any gender other than female checks male.
		if (bundle != null) {
			firstName.setText(bundle.getString(REGISTER_FIRST_NAME_KEY));
			lastName.setText(bundle.getString(REGISTER_LAST_NAME_KEY));
			email.setText(bundle.getString(REGISTER_EMAIL_KEY));
			if (REGISTER_GENDER_FEMALE.equals(bundle.getString(REGISTER_GENDER_KEY))) {
				female.setChecked(true);
			} else {
				male.setChecked(true);
			}
		}
	}

	private void initButton() {
		findViewById(R.id.register_backimage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.register_text_terms).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, TermsRegisterActivity.class));
			}
		});

		findViewById(R.id.register_text_conditions).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, ConditionRegisterActivity.class));
			}
		});

		findViewById(R.id.register_button_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		String firstNametxt = firstName.getText().toString();
		String lastNametxt = lastName.getText().toString();
		String emailtxt = email.getText().toString();
		passwordtxt = password.getText().toString();

		// Fields are compared as typed, so a value of only spaces passes this check.
		if (firstNametxt.equals("") || lastNametxt.equals("") || emailtxt.equals("") || passwordtxt.equals("")) {
			showBasicDialog(getString(R.string.register_empty_warning_text));
			return;
		}
		if (!isEmailValid(emailtxt)) {
			showBasicDialog(getString(R.string.membership_check_valid_email_text));
			return;
		}
		if (!isNetworkAvailable()) {
			showNoConnectionDialog(this);
			return;
		}

		// If neither button is checked, the request sends male. Gender is not encoded because it
		// is always one of the two constants.
		String gender = female.isChecked() ? REGISTER_GENDER_FEMALE : REGISTER_GENDER_MALE;
		String picture = "";
		String fbID = "";
		String googleID = "";
		// Picture and social ids default to empty strings, so a form opened without extras still
		// fills every placeholder.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			picture = bundle.getString(REGISTER_PICTURE_KEY, "");
			fbID = bundle.getString(REGISTER_FACEBOOK_ID, "");
			googleID = bundle.getString(REGISTER_GOOGLE_PLUS_ID, "");
		}

		// Values go into the template in this order: first name, last name, email, password,
		// gender, picture, then the two social ids in the order the extras are read above. The
		// string resource must expect the same order.
		String registerRequestLink = formatString(getSinChewURL().getAPIURL() + getString(R.string.url_register_php),
				encode(firstNametxt), encode(lastNametxt), encode(emailtxt), encode(passwordtxt), gender,
				encode(picture), encode(fbID), encode(googleID));

		JsonDownloader jsonDownloader = new JsonDownloader(this);
		jsonDownloader.setResultCallback(this);
		// A download failure shows the generic failure alert, and the screen stays open so the
		// user can submit again.
		jsonDownloader.setResultCallbackFail(new JsonDownloader.JsonCallbackFail() {

			@Override
			public void onFinishDownloadFail() {
				createAlert(R.string.register_fail_title, R.string.register_url_fail_message, null).show();
			}
		});
		jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, registerRequestLink);
	}

	/**
	 * Every caller passes non-null text, either from a field or from an empty default.
	 */
	private String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onFinishDownload(JSONObject jsonObject) {
		try {
			// A missing state or message key throws JSONException, which is only printed, so no
			// dialog appears. Any state other than fail counts as success.
			if (jsonObject.getString("state").equals("fail")) {
				createAlert(getString(R.string.register_fail_title), jsonObject.getString("message"), null).show();
			} else {
				// Read straight from the extras, so it is null when no picture was passed, unlike
				// the empty string sent in the request.
				String picture = getIntent().getStringExtra(REGISTER_PICTURE_KEY);
				currentUser = new LoginUser(this, jsonObject, passwordtxt, picture);
				LoginAccessController.add(this, currentUser);

				// RESULT_OK is set only when the success dialog's button is tapped, so the caller
				// learns of success only after that tap.
				createAlert(getString(R.string.register_success_title), jsonObject.getString("message"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
