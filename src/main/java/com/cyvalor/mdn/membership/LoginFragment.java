/*
 * Runs the membership screen, which shows a login panel to guests and a profile panel to signed-in
 * users; which panel shows depends on whether BaseActivity.currentUser's name is "GUEST".
 * Email/password login, Facebook login and Google+ sign-in all end in Login(). Login() fills a
 * server URL template and runs a JsonDownloader, whose loginCallback replaces
 * BaseActivity.currentUser and redraws the layout; Logout() follows the same path through
 * logoutCallback. The social callbacks fill the shared social* fields before calling Login(), so a
 * failed login can open registration with those values prefilled. Results from child screens and
 * from Google Play resolution come back through onActivityResult.
 */
package com.cyvalor.mdn.membership;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.CircularImageView;
import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.subscriptionplan.SubscriptionPlan;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks so that the client built in initGOOGLEPLUS reports
 * connection success, suspension and failure to this fragment.
 */
public class LoginFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * These keys are read from the result Intent that CouponDialog returns, and createStateDialog
     * turns them into the dialog title and message.
     */
    public final static String COUPON_REDEEM_STATE_KEY = "state";
    public final static String COUPON_REDEEM_MESSAGE_KEY = "message";

    /**
     * Inflated once in onCreateView; every later findViewById call runs against rootView, which
     * holds this layout.
     */
    private final int LAYOUT_MAIN = R.layout.membership_login_layout;

    /**
     * The click listener's switch compares against the R.id values directly rather than these
     * constants, so both must name the same ids for a click to be handled.
     */
    private final int BUTTON_LOGIN = R.id.membership_button_login;
    private final int BUTTON_FORGOT_PASS = R.id.membership_button_forgetpassword;
    private final int BUTTON_LOGOUT = R.id.membership_button_logout;
    private final int BUTTON_CHANGE_PASSWORD = R.id.membership_button_change_password;
    private final int BUTTON_REGISTER = R.id.membership_button_register;
    private final int BUTTON_GOOGLE_PLUS = R.id.membership_button_google_plus_button;
    private final int BUTTON_FACEBOOK_LOGIN = R.id.membership_button_facebook_login;


    private final int TEXT_VIEW_CHECK_VALID_EMAIL = R.id.membership_textview_checkvalidemail;
    private final int TEXT_VIEW_CHANGE_PASSWORD = R.id.membership_text_view_change_password;
    private final int TEXT_VIEW_EMAIL = R.id.membership_textview_useremail;
    private final int TEXT_VIEW_GENDER = R.id.membership_textview_usergender;
    private final int TEXT_VIEW_NAME = R.id.membership_textview_username;
    private final int TEXT_VIEW_SUB = R.id.membership_textview_usersub;

    private final int EDIT_TEXT_USER_LOGIN_EMAIL = R.id.membership_edittext_userLoginEmail;
    private final int EDIT_TEXT_USER_LOGIN_PASS = R.id.membership_edittext_userLoginPass;

    private final int WEB_VIEW_PROFILE_SUB = R.id.profile_webview;

    /**
     * Only one of these two containers is visible at a time: initLayout shows the logout panel,
     * and a successful logout callback shows the login panel again.
     */
    private final int LAYOUT_LOGIN = R.id.membership_layout_login;
    private final int LAYOUT_LOGOUT = R.id.membership_layout_logout;

    /**
     * Request code used when the promo button starts CouponDialog on the host activity; a
     * RESULT_OK with this code produces the coupon state dialog.
     */
    public static final int COUPON_REDEEM_REQUEST_CODE = 990;
    /**
     * Request code used when showExistUserPage starts ExistingUserActivity; on RESULT_OK its
     * "buttonClick" extra is passed to autoClickButton.
     */
    public static final int EXISTING_USER_REQUEST_CODE = 2000;
    /**
     * Cast once in onCreateView and then used by callbacks that run later, so the host activity
     * must be a BaseActivity.
     */
    private BaseActivity activity;

    private View rootView;

    /**
     * Holds the unformatted server template for both login and logout; the two request links hold
     * the filled-in URLs that the debug confirmation dialogs send later.
     */
    private String loginUrlApi;
    private String loginRequestLink;
    private String logoutRequestLink;

    private EditText userEmail;
    private EditText userPass;

    private TextView checkemail;

    private TextView email;
    private TextView gender;
    private TextView name;
    private TextView sub;
    private TextView forgotPassword;
    private TextView changePasswordText;

    private Button login;
    private Button logout;
    private Button changePassword;
    private Button register;
    private Button promo;
    private LoginButton loginButton;

    /**
     * Assigned only inside the promo button's click handler, which is the point where the coupon
     * code is read.
     */
    private EditText promoCodeEditText;
    private String usernametxt;
    /**
     * Kept after the request is sent because loginCallback passes it into the new LoginUser.
     */
    private String passwordtxt;
    /**
     * The social fields are filled by the Facebook or Google+ callback before Login() runs; a
     * non-null socialID lets a failed login offer registration, and socialPlatform decides which
     * ID key RegisterActivity receives.
     */
    private String socialID;
    private String socialFirstName;
    private String socialLastName;
    private String socialGender;
    private String socialEmail;
    private String socialPicture;
    private String socialPlatform;


    ImageView indicator;
    /**
     * Indexed by pager position, so it needs one drawable per profile page; it holds two, matching
     * the two URLs built in initProfileWebView.
     */
    int[] indicatorImages;
    private ViewPager profileViewPager;
    private MyPagerAdapter pageAdapter;
    String[] urlArray;
    String url;
    String url2;
    ArrayList<String> profileURL;


    // Login platforms
    public static final String LOGIN_NORMAL = "normal";
    /**
     * Login() compares the platform argument against this value: a match puts the platform ID into
     * the fbID parameter, and any other non-normal platform puts it into googleID.
     */
    public static final String LOGIN_FACKEBOOK = "fb_id";
    public static final String LOGIN_GOOGLE_PLUS = "google_plus";
    HashMap<String, String> map;
    /**
     * Receives every activity result that is not a Google+ resolution result, which lets the
     * Facebook LoginButton finish its flow.
     */
    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google Play resolution started in onConnectionFailed; onActivityResult
     * uses it to reset the resolution flags and reconnect.
     */
    public final static int GOOGLE_PLUS_SIGNIN_RETURN_CODE = 123;

    /**
     * Called by JsonDownloader when the login request fails, and shows a fixed failure alert; when
     * the server answers with state "fail", loginCallback handles it instead.
     */
    private JsonDownloader.JsonCallbackFail loginFail = new JsonDownloader.JsonCallbackFail() {
        @Override
        public void onFinishDownloadFail() {
            ((BaseActivity) getActivity()).createAlert(R.string.dialog_login_fail_title, R.string.dialog_login_fail_message, null).show();

        }
    };

    /**
     * Shared by both buttons of the login-success dialog. Neutral, which is added only when the
     * host intent's "purchase_webview" extra is not 200, opens the store tab inside MainActivity
     * or closes any other host. Positive closes the host only when that extra equals 200;
     * otherwise it just dismisses, leaving the profile panel in view.
     */
    private DialogInterface.OnClickListener loginSuccessDialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).changeFragment(DrawerFragmentAdapter.STORE_TAB);
                else
                    closeActivityAndRefresh();
            } else if (getActivity().getIntent().getIntExtra("purchase_webview", 0) == 200) {
                closeActivityAndRefresh();
            }
        }
    };

    /**
     * Returns RESULT_OK with the host's own launching Intent, so whatever started the host for a
     * result gets back the extras it sent, then finishes the host.
     */
    protected void closeActivityAndRefresh() {
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    /**
     * Handles the server's JSON answer to Login(); a missing "state" or "message" raises
     * JSONException, which is only printed.
     */
    private JsonDownloader.JsonCallback loginCallback = new JsonDownloader.JsonCallback() {
        @Override
        public void onFinishDownload(JSONObject jsonObject) {
            try {
                if (jsonObject.getString("state").equals("fail")) {
                    // The positive button opens registration only after a social attempt, because
                    // only the social callbacks set socialID; for a plain email login it just
                    // closes the alert.
                    activity.createAlert("Login Fail", jsonObject.getString("message"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (socialID != null) {
                                        startRegisterActivityWithBundle(socialEmail, socialGender
                                                , socialFirstName, socialLastName, socialPicture);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
                } else {
                    // Replaces the shared static user that initLayout, initTextView and the logout
                    // path all read; socialPicture is null for email logins unless an earlier
                    // social attempt set it.
                    BaseActivity.currentUser = new LoginUser(activity, jsonObject, passwordtxt, socialPicture);
                    sendDeviceIDToServer(BaseActivity.currentUser);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setPositiveButton(R.string.dialog_login_success_stay_message, loginSuccessDialogClick);
                    // The same 200 check as the click listener: when that value is present, the
                    // neutral store button is left off, so the dialog offers only the positive
                    // button.
                    if (getActivity().getIntent().getIntExtra("purchase_webview", 0) != 200) {
                        dialog.setNeutralButton(R.string.dialog_login_success_redirect_store_message, loginSuccessDialogClick);
                    }

                    String message;
                    // In debug mode the dialog lists the stored user fields instead of the
                    // localized greeting; the last line prints a fixed text rather than a user
                    // value.
                    if (activity.isDebugMode()) {
                        dialog.setTitle(getString(R.string.message_login_autorised_success_debug));
                        message = String.format("UserName: %s\nUserPass: %s\nUserEmail: %s\nGender: %s\nSubMode: %s",
                                BaseActivity.currentUser.getUserName(),
                                BaseActivity.currentUser.getPassword(),
                                BaseActivity.currentUser.getUserEmail(),
                                BaseActivity.currentUser.getGender(),
                                "BaseActivity.currentUser.getWebPurchaseLink()");
                    } else {
                        dialog.setTitle(getString(R.string.message_login_autorised_success));
                        message = String.format(getString(R.string.dialog_login_success_message), BaseActivity.currentUser.getUserName());
                    }

                    dialog.setMessage(message);
                    dialog.show();

                    // Runs after currentUser has been replaced, so initLayout sees a non-guest
                    // name and switches to the profile panel, and initEditext empties the login
                    // fields.
                    initLayout();
                    initEditext();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Hands the new user to LoginAccessController.add, which is called only after a successful
        // login.
        private void sendDeviceIDToServer(LoginUser currentUser) {
            LoginAccessController.add(getActivity(), currentUser);
        }

    };

    /**
     * Handles the server's answer to Logout(); only "success" changes local state, and any other
     * state shows fixed failure strings and ignores the server message.
     */
    private JsonDownloader.JsonCallback logoutCallback = new JsonDownloader.JsonCallback() {
        @Override
        public void onFinishDownload(JSONObject jsonObject) {
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

                String title;
                String message = "";
                String servermessage = jsonObject.getString("message");
                String state = jsonObject.getString("state");

                if (state.equals("success")) {
                    ((LinearLayout) rootView.findViewById(R.id.membership_layout_login)).setVisibility(View.VISIBLE);
                    ((LinearLayout) rootView.findViewById(R.id.membership_layout_logout)).setVisibility(View.GONE);
                    title = getString(R.string.message_logout_success);
                    // Built before currentUser.Logout() runs, so the message still carries the
                    // signed-in user's name, for example "Alice " followed by the server message.
                    message = BaseActivity.currentUser.getUserName() + " " + jsonObject.getString("message");

                    dialog.setMessage(message);

                    BaseActivity.currentUser.Logout();
                    // Refreshes the email and name text views from the logged-out user, so the
                    // profile panel no longer shows the old values.
                    initTextView();
                } else {
                    title = getString(R.string.dialog_logout_fail_title);
                    message = getString(R.string.dialog_logout_fail_message);
                }

                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.dialog_close, null);
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIsResolving;
    /**
     * Set true when the Google+ button is pressed, and cleared in onConnected or when a resolution
     * returns anything but RESULT_OK.
     */
    private boolean mShouldResolve = false;


    /**
     * Connecting the client is what starts Google+ sign-in: either onConnected fires, or
     * onConnectionFailed starts an account or permission resolution.
     */
    private void onSignInClicked() {
        // User clicked the sign-in button, so begin the sign-in process and automatically
        // attempt to resolve any errors that occur.
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }


    //for facebook onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("facebook ", "reconnect " + resultCode);
        if (requestCode == EXISTING_USER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The "buttonClick" extra must be present, because autoClickButton calls equals on it
            // and a null value would throw.
            String buttonClickAfterUserEnter = data.getStringExtra("buttonClick");
            autoClickButton(buttonClickAfterUserEnter);
        }

        // 200 is the request code the register button uses when the host was opened with
        // "purchase_webview" 200, so a successful registration closes the host with RESULT_OK.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            closeActivityAndRefresh();
        }

        // When user redeem coupon,
        if (requestCode == COUPON_REDEEM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            createStateDialog(data.getStringExtra(COUPON_REDEEM_STATE_KEY), data.getStringExtra(COUPON_REDEEM_MESSAGE_KEY));
        }


        // mIsResolving is reset so a later onConnectionFailed can start a new resolution;
        // RESULT_OK and any other non-cancel result reconnect, while RESULT_CANCELED leaves the
        // client disconnected.
        if (requestCode == GOOGLE_PLUS_SIGNIN_RETURN_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                mShouldResolve = false;
            }
            mIsResolving = false;
            if (resultCode != Activity.RESULT_CANCELED) {
                mGoogleApiClient.connect();
            }

            Log.e("Google+ signin failed", "reconnect");
        } else {
            Log.e("facebook signin failed", "reconnect");
            // The Facebook SDK checks the request code itself, so results it did not start are
            // passed through without effect.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * "register" goes through performClick so the register button's 200 check still applies;
     * "resetPass" opens ForgotPasswordActivity with a "buttonClick" extra; any other value does
     * nothing.
     */
    private void autoClickButton(String clickMethod) {
        if (clickMethod.equals("register")) {
            register.performClick();
        }

        // Press Forgot password button
        if (clickMethod.equals("resetPass")) {
            Intent intent = new Intent(activity, ForgotPasswordActivity.class);
            intent.putExtra("buttonClick", getString(R.string.forgot_password_main_text));
            startActivity(intent);
        }
    }

    /**
     * Only the exact state "Fail" skips the refresh; any other state, such as "Success", reloads
     * both profile pages and clears the coupon field when OK is pressed.
     */
    private void createStateDialog(final String state, String message) {
        AlertDialog.Builder redirectDialog = new AlertDialog.Builder(getActivity());

        redirectDialog.setTitle(state);
        redirectDialog.setMessage(message);
        redirectDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!state.equals("Fail")) {
                    initProfileWebView();
                    promoCodeEditText.setText("");
                }
            }
        });
        redirectDialog.show();
    }

    /**
     * The order matters: initTextView sets checkemail, which initEditext's watcher and Login()
     * read. showExistUserPage runs last, after every view is bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout parameters do not come from the
        // container; the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(LAYOUT_MAIN, null);
        activity = (BaseActivity) getActivity();


        initButton();
        initTextView();
        initEditext();
        initGOOGLEPLUS();
        initFacebookLoginButton();
        showExistUserPage();

        return rootView;
    }

    /**
     * Prompts guests with ExistingUserActivity unless the "noPop" preference is true; the default
     * of false means a guest who never set it sees the prompt on every onCreateView.
     */
    private void showExistUserPage() {
        SharedPreferences pref = getActivity().getSharedPreferences("noPop", Activity.MODE_PRIVATE);
        Boolean noPopUp = pref.getBoolean("noPop", false);
        if (!noPopUp && BaseActivity.currentUser.getUserName().equals("GUEST")) {
            Intent intent = new Intent(getActivity(), ExistingUserActivity.class);
            getActivity().startActivityForResult(intent, EXISTING_USER_REQUEST_CODE);
        }
    }


    /*********** FACEBOOK LOGIN ******************/
    private void initFacebookLoginButton() {


        // The CallbackManager has to exist before registerCallback, and onActivityResult later
        // feeds it results through the same field.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) rootView.findViewById(R.id.membership_button_facebook_login);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {


            @Override
            public void onSuccess(LoginResult loginResult) {

                // After the Facebook login, a Graph "me" request fetches the fields listed below;
                // the profile is read in onCompleted, which runs after executeAsync returns.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override

                            public void onCompleted(JSONObject user, GraphResponse response) {
                                Log.d("Profile", response.toString());
                                try {
                                    // optString gives "" for absent fields, but getJSONObject
                                    // throws when "picture" or its "data" is missing, and the
                                    // empty catch then skips the login entirely.
                                    socialID = user.optString("id");
                                    socialEmail = user.optString("email");
                                    socialFirstName = user.optString("first_name");
                                    socialLastName = user.optString("last_name");
                                    socialGender = user.optString("gender");
                                    socialPicture = user.getJSONObject("picture").getJSONObject("data").optString("url");
                                    socialPlatform = LOGIN_FACKEBOOK;

                                    // socialPlatform is set before this call because
                                    // loginWithSocialApp passes it to Login(); logOut then clears
                                    // the SDK session, so the next press starts a fresh Facebook
                                    // login.
                                    loginWithSocialApp();
                                    LoginManager.getInstance().logOut();
                                } catch (Exception ignored) {

                                }

                            }
                        });
                Bundle parameters = new Bundle();
                // Requests a 300x300 picture, which matches the size Google+ picture URLs are
                // rewritten to in onConnected.
                parameters.putString("fields", "first_name,last_name,email,gender,birthday,picture.height(300).width(300)");
                request.setParameters(parameters);
                request.executeAsync();
            }


            @Override
            public void onCancel() {
                Log.v("xgghh", "cancel");
            }

            @Override
            public void onError(FacebookException exception) {

            }
        });


    }


    /*********** GOOGLE PLUS LOGIN ******************/
    private void initGOOGLEPLUS() {

        // Builds the client with the Plus API and login scope but does not connect it; a
        // connection starts only from onSignInClicked or after a resolution result.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // Find the Google+ sign in button.
        SignInButton mPlusSignInButton = (SignInButton) rootView.findViewById(R.id.membership_button_google_plus_button);
        // Shares the fragment-wide listener, whose switch sends this id to onSignInClicked after
        // hiding the keyboard.
        mPlusSignInButton.setOnClickListener(buttonOnClickListener);
        mPlusSignInButton.setSize(SignInButton.SIZE_WIDE);
    }


    /**
     * Calls initLayout on every start, so a login finished on another screen shows the profile
     * panel when the user returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        initLayout();
    }

    /**
     * Disconnects whenever the fragment pauses; sign-in resumes only if the user presses the
     * button again or a resolution result reconnects.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Does nothing for guests; it never switches back to the login panel, which logoutCallback
     * does itself.
     */
    private void initLayout() {
        if (!BaseActivity.currentUser.getUserName().equals("GUEST")) {
            ((LinearLayout) rootView.findViewById(LAYOUT_LOGIN)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(LAYOUT_LOGOUT)).setVisibility(View.VISIBLE);
            initTextView();
            initImageView();
            initProfileWebView();

        }
    }

    private void initImageView() {
        LoginUser currentUser = new LoginUser(getActivity());
        if (!currentUser.getUserEmail().equals("")) {
            File fi = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), currentUser.getUserEmail() + ".jpg");
            if (fi.exists()) {
                Bitmap profilePicture = BitmapFactory.decodeFile(fi.getAbsolutePath());
                CircularImageView profile = (CircularImageView) rootView.findViewById(R.id.image_profile);
                profile.setImageBitmap(profilePicture);
            }
        }
    }

    private void initProfileWebView() {

        // Each template gets the user ID through its %s placeholder after the API base is
        // prepended; the second URL is built the same way from a different string.
        url = String.format(((BaseActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.url_profile_php), BaseActivity.currentUser.getUserID());
        Log.v("USER ID", BaseActivity.currentUser.getUserID());

        url2 = String.format(((BaseActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.second_url_profile_php), BaseActivity.currentUser.getUserID());
        urlArray = new String[]{url, url2};
        profileURL = new ArrayList<>();

        // Each pass appends one URL and rebuilds the adapter and page listener, so after the final
        // pass the pager holds both pages in the order url, url2.
        for (int i = 0; i < urlArray.length; i++) {
            profileURL.add(urlArray[i]);

            indicatorImages = new int[]{R.drawable.left_selected_dot, R.drawable.right_selected_dot};
            indicator = (ImageView) rootView.findViewById(R.id.webview_indicator);
            profileViewPager = (ViewPager) rootView.findViewById(R.id.profilePager);
            pageAdapter = new MyPagerAdapter(getActivity(),profileURL);
            profileViewPager.setAdapter(pageAdapter);
            profileViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // arg0 is the position of the leftmost visible page, so the dot image follows
                    // the swipe: position 0 selects the left dot and position 1 the right one.
                    indicator.setImageResource(indicatorImages[arg0]);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }

        //Coupon Code
        promo = (Button) rootView.findViewById(R.id.promo_button);
        // Replaced on every call to initProfileWebView; an empty field gets an alert, otherwise
        // the code goes to CouponDialog.
        promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoCodeEditText = (EditText) rootView.findViewById(R.id.promoCode_editText);
                if (promoCodeEditText.getText().toString().isEmpty()) {
                    displayEmptyAlert();
                } else {
                    String promoCode = promoCodeEditText.getText().toString();
                    showCodeWebView(promoCode);
                }
            }

            private void showCodeWebView(String couponCode) {
                // Checks the network through the static BaseActivity.mContext rather than this
                // fragment's host; with no network it shows the no-connection dialog and starts
                // nothing.
                if (!BaseActivity.mContext.isNetworkAvailable()) {
                    BaseActivity.mContext.showNoConnectionDialog(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), CouponDialog.class);
                    intent.putExtra("couponKey", couponCode);
                    // Started on the host activity, so the result arrives with
                    // COUPON_REDEEM_REQUEST_CODE carrying the state and message extras.
                    getActivity().startActivityForResult(intent, COUPON_REDEEM_REQUEST_CODE);
                }
            }

            private void displayEmptyAlert() {
                // The alert is non-cancelable, so OK is the only way to close it.
                View alertlayout = getActivity().getLayoutInflater().inflate(R.layout.empty_text_dialog, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setView(alertlayout).setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Clears both fields and watches the email text; Login() relies on checkemail's visibility to
     * refuse a normal login with a malformed address.
     */
    private void initEditext() {

        userEmail = (EditText) rootView.findViewById(EDIT_TEXT_USER_LOGIN_EMAIL);
        userPass = (EditText) rootView.findViewById(EDIT_TEXT_USER_LOGIN_PASS);
        userEmail.setText("");
        userPass.setText("");

        userEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailcheck = userEmail.getText().toString();
                // Empty text hides the warning even though it is not a valid email; Login()
                // catches the empty case separately with its own dialog.
                if (!activity.isEmailValid(emailcheck) && !emailcheck.equals("")) {
                    checkemail.setVisibility(View.VISIBLE);
                } else {
                    checkemail.setVisibility(View.INVISIBLE);
                }
            }

            ;
        });
    }

    /**
     * Binds the profile text views and checkemail, then writes the current user's email and name
     * through formatString.
     */
    private void initTextView() {

        email = (TextView) rootView.findViewById(TEXT_VIEW_EMAIL);
        gender = (TextView) rootView.findViewById(TEXT_VIEW_GENDER);
        name = (TextView) rootView.findViewById(TEXT_VIEW_NAME);
        sub = (TextView) rootView.findViewById(TEXT_VIEW_SUB);
        checkemail = (TextView) rootView.findViewById(TEXT_VIEW_CHECK_VALID_EMAIL);

        email.setText(activity.formatString(BaseActivity.currentUser.getUserEmail()));
        name.setText(activity.formatString(BaseActivity.currentUser.getUserName()));
    }

    /**
     * Every button shares buttonOnClickListener, and the Google+ button is added to it later in
     * initGOOGLEPLUS.
     */
    private void initButton() {
        login = (Button) rootView.findViewById(BUTTON_LOGIN);
        forgotPassword = (TextView) rootView.findViewById(BUTTON_FORGOT_PASS);
        changePasswordText = (TextView) rootView.findViewById(TEXT_VIEW_CHANGE_PASSWORD);
        logout = (Button) rootView.findViewById(BUTTON_LOGOUT);
        changePassword = (Button) rootView.findViewById(BUTTON_CHANGE_PASSWORD);
        register = (Button) rootView.findViewById(BUTTON_REGISTER);

        login.setOnClickListener(buttonOnClickListener);
        forgotPassword.setOnClickListener(buttonOnClickListener);
        logout.setOnClickListener(buttonOnClickListener);
        changePassword.setOnClickListener(buttonOnClickListener);
        changePasswordText.setOnClickListener(buttonOnClickListener);
        register.setOnClickListener(buttonOnClickListener);
    }

    /**
     * Hides the soft keyboard before any action; when nothing has focus, that step is skipped.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }


            switch (v.getId()) {
                case R.id.membership_button_login:

                    // The platform ID is null because the normal path never reads it; the server
                    // gets empty fbID and googleID values.
                    Login(LoginFragment.LOGIN_NORMAL,null);
                    break;
                case R.id.membership_button_forgetpassword:
                    startActivity(new Intent(activity, ForgotPasswordActivity.class));
                    break;

                case R.id.membership_text_view_change_password:
                case R.id.membership_button_change_password:
                    LoginUser currentUser = new LoginUser(getActivity());
                    // Opens an external browser on BASE_URL plus the change-password path, with
                    // the stored user's email appended as is.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUrl.BASE_URL + getString(R.string.login_change_password_url) + currentUser.getUserEmail()));
                    startActivity(browserIntent);
                    break;
                case R.id.membership_button_logout:
                    AlertDialog.Builder logoutDialog = new AlertDialog.Builder(getActivity());
                    logoutDialog.setTitle(getString(R.string.dialog_logout_title));
                    logoutDialog.setMessage(getString(R.string.dialog_logout_success_message));
                    // OK runs Logout() and clears the login fields right away; the panel change
                    // waits for logoutCallback to receive "success".
                    logoutDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logout();
                            userEmail.setText("");
                            userPass.setText("");
                        }
                    });
                    logoutDialog.setNegativeButton(R.string.dialog_cancel, null);
                    logoutDialog.show();

                    break;
                case R.id.membership_button_register:
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    // When the host was opened with "purchase_webview" 200, registration starts
                    // for a result with request code 200, so onActivityResult can close the host
                    // after a successful registration.
                    int requestCodeFromPreviosPage = getActivity().getIntent().getIntExtra("purchase_webview", 0);
                    if (requestCodeFromPreviosPage == 200) {
                        startActivityForResult(intent, requestCodeFromPreviosPage);
                    } else {
                        startActivity(new Intent(activity, RegisterActivity.class));
                    }
                    break;
                case R.id.membership_button_google_plus_button:
                    onSignInClicked();
                    break;
            }
        }
    };


    /**
     * Reads both fields even for social logins, so whatever is typed there is also sent; only
     * normal logins check for empty fields and for a visible email warning.
     */
    private void Login(String Platform,String PlatformID) {

        usernametxt = userEmail.getText().toString();
        passwordtxt = userPass.getText().toString();
        String fbID = "";
        String googleID = "";
        if (!Platform.equals(LoginFragment.LOGIN_NORMAL)) {
            Log.v(this.getClass().getSimpleName() + " :", String.format("user try to use %s login with ID %s", Platform,PlatformID) + Platform);
            if (Platform.equals(LoginFragment.LOGIN_FACKEBOOK)) {
                fbID = PlatformID;
            } else {
                googleID = PlatformID;
            }
        } else {
            if (usernametxt.equalsIgnoreCase("") || passwordtxt.equalsIgnoreCase("")) {
                activity.showBasicDialog(getString(R.string.login_empty_warning_text));
                return;
            }
            if (checkemail.getVisibility() == View.VISIBLE) {
                return;
            }
        }


        final JsonDownloader jsonDownloader = new JsonDownloader(activity);
        jsonDownloader.setResultCallback(loginCallback);
        jsonDownloader.setResultCallbackFail(loginFail);

        // Mode 0 checks the network first and mode 1 does not. Any other mode builds no new link
        // and leaves loginRequestLink from the previous call, or null on the first call.
        switch (activity.getAppMode("LoginAcivity Login()")) {
            case 0:
                if (activity.isNetworkAvailable()) {
                    // Any host that is not a LoginFragmentActivity is cast to MainActivity to read
                    // the API base URL.
                    if (getActivity() instanceof LoginFragmentActivity)
                        loginUrlApi = ((LoginFragmentActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.url_login_php);
                    else
                        loginUrlApi = ((MainActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.url_login_php);
                    // Fills the template with five values in order: username, password, device ID,
                    // Facebook ID and Google ID. Only the password is percent-encoded, so "a&b"
                    // becomes "a%26b".
                    loginRequestLink = activity.formatString(loginUrlApi, usernametxt, Uri.encode(passwordtxt), BaseActivity.currentUser.getDeviceID(),fbID,googleID);
                } else {
                    activity.showNoConnectionDialog(activity);
                    return;
                }
                break;
            case 1:
                if (getActivity() instanceof LoginFragmentActivity)
                    loginUrlApi = ((LoginFragmentActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.url_login_php);
                else
                    loginUrlApi = ((MainActivity) getActivity()).getSinChewURL().getAPIURL() + getString(R.string.url_login_php);
                loginRequestLink = activity.formatString(loginUrlApi, usernametxt, Uri.encode(passwordtxt), BaseActivity.currentUser.getDeviceID(),fbID,googleID);
                break;
        }

        // In debug mode the request waits for the confirmation dialog and is sent only when the
        // positive button is pressed.
        if (activity.isDebugMode()) {
            // The request link carries the password, so only the URL template is logged
            Log.v("Login request", String.valueOf(loginUrlApi));
            DialogInterface.OnClickListener abCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Runs on the thread-pool executor, so this request does not queue behind
                        // other serial background tasks.
                        jsonDownloader.executeOnExecutor(jsonDownloader.THREAD_POOL_EXECUTOR, loginRequestLink);
                    } else {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialog.Builder ab = activity.createDebugAlert("send to server", activity.formatString("URL: %s\nEmail: %s\nPassword: %s", loginRequestLink, usernametxt, passwordtxt), abCallback);
            ab.show();
        } else {
            jsonDownloader.executeOnExecutor(jsonDownloader.THREAD_POOL_EXECUTOR, loginRequestLink);
        }
    }


    /**
     * Sends the stored email, encoded password, user ID and device ID; no fail callback is set, so
     * only a parsed response reaches logoutCallback.
     */
    private void Logout() {

         final JsonDownloader jsonDownloader = new JsonDownloader(activity);
         jsonDownloader.setResultCallback(logoutCallback);

        // Uses the same mode rules as Login(): mode 0 needs a network, and other modes reuse the
        // previous logoutRequestLink.
        switch (activity.getAppMode("LoginAcivity Logout()")) {
            case 0:
                if (activity.isNetworkAvailable()) {
                    loginUrlApi = activity.getSinChewURL().getAPIURL() + getString(R.string.url_logout_php);
                    logoutRequestLink = String.format(loginUrlApi, BaseActivity.currentUser.getUserEmail(), Uri.encode(BaseActivity.currentUser.getPassword()), BaseActivity.currentUser.getUserID(), BaseActivity.currentUser.getDeviceID());
                } else {
                    activity.showNoConnectionDialog(activity);
                    return;
                }
                break;
            case 1:
                loginUrlApi = activity.getSinChewURL().getAPIURL() + getString(R.string.url_logout_php);
                logoutRequestLink = String.format(loginUrlApi, BaseActivity.currentUser.getUserEmail(), Uri.encode(BaseActivity.currentUser.getPassword()), BaseActivity.currentUser.getUserID(), BaseActivity.currentUser.getDeviceID());
                break;
        }

        if (activity.isDebugMode()) {
            // The request link carries the password, so only the URL template is logged
            Log.v("Logout request", String.valueOf(loginUrlApi));
            DialogInterface.OnClickListener abCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        jsonDownloader.executeOnExecutor(jsonDownloader.THREAD_POOL_EXECUTOR, logoutRequestLink);
                    } else {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialog.Builder ab = activity.createDebugAlert("send to server", activity.formatString("URL:%s", logoutRequestLink), abCallback);
            ab.show();
        } else {
            jsonDownloader.executeOnExecutor(jsonDownloader.THREAD_POOL_EXECUTOR, logoutRequestLink);
        }

    }



    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Could not connect to Google Play Services.  The user needs to select an account,
        // grant permissions or resolve an error in order to sign in. Refer to the javadoc for
        // ConnectionResult to see possible error codes.
        Log.v("GooglePlus", "onConnectionFailed() called.");

        // Starts at most one resolution at a time, on the host activity with
        // GOOGLE_PLUS_SIGNIN_RETURN_CODE; when the IntentSender fails, it resets the flag and
        // reconnects, and errors without a resolution are only logged.
        if (!mIsResolving && connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, GOOGLE_PLUS_SIGNIN_RETURN_CODE);
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {
                Log.e("", "Could not resolve ConnectionResult.", e);
                mIsResolving = false;
                mGoogleApiClient.connect();
            }
        }

        Log.v("FAIL", String.valueOf(connectionResult));
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // onConnected indicates that an account was selected on the device, that the selected
        // account has granted any requested permissions to our app and that we were able to
        // establish a service connection to Google Play services.
        Toast.makeText(activity, "Success Login Google plus", Toast.LENGTH_SHORT).show();

        mShouldResolve = false;

        // When there is no profile, it only logs, and the client stays connected until onPause.
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            final Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

            String name = currentPerson.getDisplayName();
            currentPerson.hasBirthday();
            String dob = currentPerson.getBirthday();
            socialID = currentPerson.getId();
            socialPlatform = LOGIN_GOOGLE_PLUS;



            String profileImage = "None";

            if (currentPerson.hasImage()) {
                Person.Image personImage = currentPerson.getImage();
                if (personImage.hasUrl()) {
                    profileImage = personImage.getUrl();
                    Log.v("SUCCESS", "profileImage=" + profileImage);

                }
            }
            // A gender value of 0 maps to male, and every other value, including unknown, maps to
            // female.
            int genderInt = currentPerson.getGender();
            socialGender = "";
            if (genderInt == 0) {
                socialGender = RegisterActivity.REGISTER_GENDER_MALE;
            } else {
                socialGender = RegisterActivity.REGISTER_GENDER_FEMALE;
            }
            String AgeRange = null;

            if (currentPerson.hasAgeRange()) {
                AgeRange = "AgeRange: ";
                Person.AgeRange aboutAge = currentPerson.getAgeRange();
                if (aboutAge.hasMax()) {
                    AgeRange = AgeRange + " Max:" + aboutAge.getMax();
                }
                if (aboutAge.hasMin()) {
                    AgeRange = AgeRange + " Min:" + aboutAge.getMin();
                }
            }

            // The account name is used as the email for both login and any prefilled registration.
            socialEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
            socialFirstName = currentPerson.getName().getGivenName();
            socialLastName = currentPerson.getName().getFamilyName();
            // "None" marks a missing image and becomes null. Otherwise the last two characters are
            // replaced with "300", so a URL ending "sz=50" becomes "sz=300".
            socialPicture = profileImage.equals("None") ? null : profileImage.substring(0, profileImage.length() - 2) + "300";

            // The login starts before the default account is cleared and the client disconnected,
            // so the next sign-in goes through account selection again.
            Login(socialPlatform,socialID);
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();

        } else {
            Log.v("Fail", "getCurrentPerson==null");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost. The GoogleApiClient will automatically
        // attempt to reconnect. Any UI elements that depend on connection to Google APIs should
        // be hidden or disabled until onConnected is called again.
        Log.v("LoginFramgent", "suspended");
    }

    /**
     * Forwards the platform and ID that the Facebook callback stored just before.
     */
    private void loginWithSocialApp() {
        Login(socialPlatform,socialID);
    };

    /**
     * Any platform other than Facebook puts socialID under the Google+ key; the other values are
     * passed as they are, null included.
     */
    private void startRegisterActivityWithBundle(String email, String gender
            , String firstName, String lastName, String picture) {

        Intent i = new Intent(getActivity(), RegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(RegisterActivity.REGISTER_FIRST_NAME_KEY, firstName);
        bundle.putString(RegisterActivity.REGISTER_LAST_NAME_KEY, lastName);
        bundle.putString(RegisterActivity.REGISTER_EMAIL_KEY, email);
        bundle.putString(RegisterActivity.REGISTER_GENDER_KEY, gender);
        bundle.putString(RegisterActivity.REGISTER_PICTURE_KEY, picture);
        if (socialPlatform.equals(LoginFragment.LOGIN_FACKEBOOK)) {
            bundle.putString(RegisterActivity.REGISTER_FACEBOOK_ID, socialID);
        } else {
            bundle.putString(RegisterActivity.REGISTER_GOOGLE_PLUS_ID, socialID);
        }
        i.putExtras(bundle);
        startActivity(i);
    }



    // ViewPager PagerAdapter --------------//
    private class MyPagerAdapter extends PagerAdapter {

        Context context;
        ArrayList<String> link = new ArrayList<>();
        public MyPagerAdapter (Context context,ArrayList<String> link) {
            this.context = context;
            this.link = link;
        }

        LayoutInflater inflater;
        @Override
        public int getCount() {
            //Total number of profile pages
            return link.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The cast assumes the profile layout's root is a RelativeLayout, and destroyItem
            // makes the same assumption when it removes the page.
            return arg0 == (RelativeLayout) arg1;
        }

        /**
         * Overwritten by each instantiateItem, which is why each web client receives its own
         * progress bar through its constructor.
         */
        ProgressBar progressBar;
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching to the container, then added to the ViewPager by hand,
            // and returned as the key that isViewFromObject compares.
            View itemView = inflater.inflate(R.layout.profile, container, false);
            final WebView webview = (WebView) itemView.findViewById(R.id.profile_webview);

            Log.i("Result_tag", link.get(position));
            progressBar = (ProgressBar) itemView.findViewById(R.id.profile_progressBar);

            webview.loadUrl(link.get(position));
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.setWebViewClient(new SpecialWebView(progressBar));
            webview.setWebChromeClient(new SpecialWebChromeClient(progressBar));

            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);

        }

        public class SpecialWebView extends WebViewClient {

            private ProgressBar progressBar;

            public SpecialWebView(ProgressBar progressBar) {
                this.progressBar = progressBar;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /**
             * A link containing "listofSubscription.php" but not "autoRedirect.php" opens
             * SubscriptionPlan and returns true, so the WebView does not load it. A link with both
             * names loads normally in the page.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The progress bar is reset to 0 and shown before every link decision, including
                // links that open SubscriptionPlan.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                boolean result;


                Log.v("LINK URL", url);
                if (url.contains("listofSubscription.php") && !url.contains("autoRedirect.php")) {
                    result = true;
                    Intent intent;
                    intent = new Intent(getActivity(), SubscriptionPlan.class);
                    startActivity(intent);
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

        }

        //This part is setting ProgressBar
        public class SpecialWebChromeClient extends WebChromeClient {

            ProgressBar progressBar;

            public SpecialWebChromeClient(ProgressBar progressBar) {
                this.progressBar = progressBar;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        }
    }
}
