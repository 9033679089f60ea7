/*
 * Shows a help-and-legal settings panel in which each button opens a page or runs an action. The
 * user-manual button hands a full URL from a string resource to any app that handles ACTION_VIEW.
 * The FAQ, how-to-subscribe, terms and privacy buttons open WebViewActivity with HttpUrl.BASE_URL
 * plus a relative path from a resource, and the button's own label as the title. The reset button
 * asks for confirmation before it clears the PDF processing list and the shared preferences. The
 * back button swaps SettingFragment_left into myFrame1.
 */
package com.cyvalor.mdn.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.database.ProcessingPDF;
import com.cyvalor.mdn.flipboard.WebViewActivity;

public class SettingFragment_right_tutorial extends Fragment{

	/**
	 * Each listener reads its own button's text as the page title, so titles follow the localized
	 * button labels.
	 */
	Button userManual,howToSubscribe,frequentQuestion,termCondition,privacyPolicy,resetSetting;
	ImageView backButton;
	 int screenSize;
	 View rootView;
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.settingfragment_right_tutorial, container, false);
		 userManual = (Button)rootView.findViewById(R.id.user_manual);
		 userManual.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Unlike the other pages, this resource holds a complete URL and is not
						// prefixed with HttpUrl.BASE_URL; the page opens outside this app.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.setting_page_user_manual_url)));
						startActivity(browserIntent);
				}
			});
		 	
		 frequentQuestion = (Button)rootView.findViewById(R.id.frequent_question);
		 frequentQuestion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent freqQuestion = new Intent(getActivity(), WebViewActivity.class);
					// The page address is HttpUrl.BASE_URL joined directly with the resource path,
					// so any separator between them must come from one of the two strings.
					freqQuestion.putExtra("urlToOpen", HttpUrl.BASE_URL + getString(R.string.setting_page_user_faq_url));
					freqQuestion.putExtra("title", frequentQuestion.getText().toString());
					startActivity(freqQuestion);
				}
			});
		 
		 howToSubscribe = (Button)rootView.findViewById(R.id.how_to_subscribe);
		 howToSubscribe.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent howToSubs = new Intent(getActivity(), WebViewActivity.class);
					howToSubs.putExtra("urlToOpen", HttpUrl.BASE_URL + getString(R.string.setting_page_user_howto_url));
					howToSubs.putExtra("title", howToSubscribe.getText().toString());
					startActivity(howToSubs);
				}
			});
			
		 termCondition = (Button)rootView.findViewById(R.id.termCondition);
		 termCondition.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent termConIntent = new Intent(getActivity(), WebViewActivity.class);
					// The terms page uses term_url, and the privacy page below uses condition_url.
					termConIntent.putExtra("urlToOpen", HttpUrl.BASE_URL + getString(R.string.term_url));
					termConIntent.putExtra("title", termCondition.getText().toString());
					startActivity(termConIntent);
				}
			});
		 
		 privacyPolicy = (Button)rootView.findViewById(R.id.privacyPolicy);
		 privacyPolicy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent privacyPol = new Intent(getActivity(), WebViewActivity.class);
					privacyPol.putExtra("urlToOpen", HttpUrl.BASE_URL + getString(R.string.condition_url));
					privacyPol.putExtra("title", privacyPolicy.getText().toString());
					startActivity(privacyPol);
				}
			});
		 
		 resetSetting = (Button)rootView.findViewById(R.id.reset_setting);
		 resetSetting.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.setting_delete_cache));
					// Only the OK button clears data: first the PDF processing list, then all
					// shared preferences, both through the current activity.
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface mDialog, int which) {
							ProcessingPDF.removeAllPDFProcessList(getActivity());
							BaseActivity.clearSharedPreferences(getActivity());
						}
					});
					// A null listener means Cancel just closes the dialog.
					builder.setNegativeButton(R.string.dialog_cancel, null);
					builder.show();
				}
			});

	/**------back button--------------*/
		 backButton = (ImageView)rootView.findViewById(R.id.finish);
		 backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Layout type 0 shows the back button and any other type hides it, before this
					// fragment is replaced.
					switch (BaseActivity.getDeviceLayoutType(getActivity())) {
					case 0:
						backButton.setVisibility(View.VISIBLE);
						break;

					default:
						backButton.setVisibility(View.GONE);
						break;
					}
					SettingFragment_left other = new SettingFragment_left();
		            FragmentManager fragmentManager = getFragmentManager();
		            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		            fragmentTransaction.replace(R.id.myFrame1, other);
		            // No addToBackStack call is made, so the system Back key does not return to
		            // this panel after the replace.
		            fragmentTransaction.commit();
					
				}
			});
		return rootView;
		 
	 }

}
