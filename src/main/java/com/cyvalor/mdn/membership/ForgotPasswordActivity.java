/*
 * Screen that takes an email address, asks the server to start password recovery for it, and shows
 * the server's reply in a dialog. onCreate inflates the layout and wires the send button, the
 * optional headline text, the back image and the hidden action bar. Pressing send builds a request
 * URL from the API base, a string resource and the email, depending on the app mode. It then runs
 * a JsonDownloader on its thread pool; in debug mode a confirmation dialog shows the URL first.
 * The downloader reports back through onFinishDownload, which reads the reply's state and message
 * fields.
 */
package com.cyvalor.mdn.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsonCallback so that the downloader created on each click reports its result back
 * into onFinishDownload here.
 */
public class ForgotPasswordActivity extends BaseActivity implements JsonDownloader.JsonCallback {
	/**
	 * Email captured at the last click; it is kept in a field because the input box is cleared
	 * right after the request starts.
	 */
	private String tempEmail;
	private String loginRequestLink;
	private String loginUrlApi;
	private ImageView backButton;

	private final int CONTENT_VIEW_LAYOUT = R.layout.membership_forgotpassword_layout;

	// ui component id
	private final int BUTTON_RECOVER_NOW = R.id.membership_button_sendRecoverPassword;
	private final int EDIT_TEXT_EMAIL = R.id.membership_edittext_forgotPasswordEmail;
	private final int TEXT_VIEW_CHECK_VALID_EMAIL = R.id.membership_textview_checkvalidemail;
	private final int TEXT_VIEW_MAIN_TEXT_VIEW = R.id.membership_forgot_main_text;
	private final int BUTTON_BACK = R.id.membership_forgot_password_backimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CONTENT_VIEW_LAYOUT);
		
		// init UI
		initButton();
		initTextView();
		initImageView();
		initActionbar();
	}

	/**
	 * Init the main text view
	 */
	private void initTextView() {
		// A caller may pass a "buttonClick" string extra to replace the headline; without it the
		// layout's own text stays.
		if (getIntent().getStringExtra("buttonClick") != null) {
			TextView mainTextView = (TextView) findViewById(TEXT_VIEW_MAIN_TEXT_VIEW);
			mainTextView.setText(getIntent().getStringExtra("buttonClick"));
		}
	}
	
	/**
	 * Init the actionbar for the main activity
	 */
	private void initActionbar() {
		getActionBar().hide();
	}

	/**
	 * Init image view for the main activity
	 */
	private void initImageView() {
		backButton = (ImageView) findViewById(BUTTON_BACK);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initButton() {
		// Final so that the click listener can read the email and later clear the box.
		final EditText userEmail = (EditText) findViewById(EDIT_TEXT_EMAIL);
		Button btnSend;
		btnSend = (Button) findViewById(BUTTON_RECOVER_NOW);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tempEmail = userEmail.getText().toString();
				// Only the empty string is rejected here; any other text, well-formed or not, is
				// sent to the server.
				if (tempEmail.equals("")) {
					showBasicDialog(getString(R.string.message_email_format_wrong));
				} else {
					// A fresh downloader is made for each click and bound to this activity as its
					// result callback.
					final JsonDownloader jsonDownloader = new JsonDownloader(ForgotPasswordActivity.this);
					jsonDownloader.setResultCallback(ForgotPasswordActivity.this);
					// Mode 0 checks for a connection first, mode 1 builds the URL directly, and
					// any other mode returns without sending or clearing the field; e.g. mode 0
					// with no network shows the no-connection dialog and the typed email stays in
					// the box.
					switch (getAppMode("ForgotPassword initButton()")) {
					case 0:
						// this app mode needs a network connection before building the request
						if (isNetworkAvailable()) {
							loginRequestLink = formatString(getSinChewURL().getAPIURL() + getString(R.string.url_forgot_password_php), tempEmail);
						} else {
							showNoConnectionDialog(ForgotPasswordActivity.this);
							return;
						}
						break;
					case 1:
						loginRequestLink = formatString(getSinChewURL().getAPIURL() + getString(R.string.url_forgot_password_php), tempEmail);
						break;
					default:
						return;
					}
					// In debug mode the request runs only if the positive button of the debug
					// alert is pressed; any other button just dismisses the alert.
					if (isDebugMode()) {
						Log.v("Forgot password request", loginRequestLink);
						DialogInterface.OnClickListener abCallback = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// send to server if is true
								if (which == DialogInterface.BUTTON_POSITIVE) {
									jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, loginRequestLink);
								} else {
									dialog.dismiss();
								}
							}

						};
						AlertDialog.Builder ab = createDebugAlert("send to server", formatString("URL:%s", loginRequestLink), abCallback);
						ab.show();
					} else {
						jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, loginRequestLink);
					}
					// Cleared as soon as the request is queued or the debug alert is shown,
					// whether or not the request is later sent.
					userEmail.setText("");
				}
			}
		});
	}

	@Override
	public void onFinishDownload(JSONObject jsonObject) {
		// OK only closes the dialog, while the second button also finishes this activity.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		try {
			ab.setTitle(jsonObject.getString("state"));
			ab.setMessage(jsonObject.getString("message"));
			ab.setPositiveButton(R.string.dialog_ok, null);
			ab.setNegativeButton(R.string.forgot_password_dialog_done_text, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// back to login
					finish();
				}
			});
			ab.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
