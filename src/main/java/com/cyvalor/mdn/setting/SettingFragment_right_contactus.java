/*
 * Shows the contact-us pane with two buttons, each opening WebViewActivity on a page built from
 * HttpUrl.BASE_URL plus a string-resource path, sent in the "urlToOpen" extra. The office list
 * also sends a "title" extra; the feedback page sends none. The back button puts a new
 * SettingFragment_left into myFrame1.
 */
package com.cyvalor.mdn.setting;

import android.content.Intent;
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
import com.cyvalor.mdn.flipboard.WebViewActivity;

public class SettingFragment_right_contactus extends Fragment {

    Button writeOpinion, officeList;
    View v;
    ImageView backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.settingfragment_right_contactus, container, false);

        officeList = (Button) v.findViewById(R.id.office_list);
        officeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Opening website in app
                Intent openOfficeListIntent = new Intent(getActivity(), WebViewActivity.class);
                // Extra keys are plain strings, so they have to match the keys the receiving
                // activity reads.
                openOfficeListIntent.putExtra("urlToOpen", HttpUrl.BASE_URL + getString(R.string.setting_page_contact_us_url));
                openOfficeListIntent.putExtra("title", getString(R.string.setting_save_title_text));
                startActivity(openOfficeListIntent);
            }
        });

        writeOpinion = (Button) v.findViewById(R.id.write_opinion);
        writeOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Opening website in app
                Intent writeOpinionIntent = new Intent(getActivity(), WebViewActivity.class);
                writeOpinionIntent.putExtra("urlToOpen", HttpUrl.BASE_URL + getString(R.string.setting_page_feedback_url));
                startActivity(writeOpinionIntent);
            }
        });


        backButton = (ImageView) v.findViewById(R.id.finish);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the back button's own tap: layout type 0 keeps the button visible, any
                // other type hides it just before the transaction below.
                switch (BaseActivity.getDeviceLayoutType(getActivity())) {
                    case 0:
                        backButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        backButton.setVisibility(View.GONE);
                        break;
                }
                SettingFragment_left left = new SettingFragment_left();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Always targets myFrame1: with layout type 0 this replaces the contact pane
                // itself; otherwise myFrame1 gets a new list while this pane stays in myFrame2.
                fragmentTransaction.replace(R.id.myFrame1, left);
                fragmentTransaction.commit();
            }
        });
        return v;
    }

}
