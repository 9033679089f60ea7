/*
 * Builds the settings list screen and its language switch. onCreate loads the setting_list string
 * array and binds it through MyListAdapter, which pairs each name with the icon at the same index
 * in prgmImages. onCreateView wires a back button that finishes the activity and a dialog offering
 * Unicode or Zawgyi, preselected from the language LocaleHelper reports; picking the other entry
 * stores the new locale and restarts the app at the splash screen. Tapping the contact row swaps
 * the contact fragment into myFrame1 or myFrame2 depending on the device layout type.
 */
package com.cyvalor.mdn.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.LocaleHelper;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SplashScreenActivity;
import com.cyvalor.mdn.font.MyanmarButton;

public class SettingFragment_left extends ListFragment {

    /**
     * Row index of the contact entry in setting_list; onListItemClick compares clicked positions
     * against it.
     */
    final int CONTACT_TAB = 0;
    SettingActivity activity;
    View v;
    ImageView backbutton;
    String[] prgmNameList;
    /**
     * getView reads prgmImages[position] for each row, so every row of setting_list needs an icon
     * at the same index.
     */
    int[] prgmImages = {R.drawable.setting_contact_button};
    View rootVIew;
    /**
     * Index of the current language in the dialog's choices: 0 for "my" (shown as Unicode), 1 for
     * "en" (shown as Zawgyi). It preselects the dialog and stops a tap on the active language from
     * restarting the app.
     */
    int checkItem;
    /**
     * button to change UI language
     */
    MyanmarButton btnCurrentLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be loaded before the adapter is used, because getView reads prgmNameList directly
        // instead of the adapter's own item list.
        prgmNameList = getResources().getStringArray(R.array.setting_list);
        MyListAdapter myListAdapter = new MyListAdapter(getActivity(), R.layout.settingfragment_left_list, prgmNameList);
        setListAdapter(myListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // back button to navigate away from setting fragment containers (left, right)
        rootVIew = inflater.inflate(R.layout.settingfragment_left, container, false);
        ImageView finish = (ImageView) rootVIew.findViewById(R.id.finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // button to switch language
        btnCurrentLanguage = (MyanmarButton) rootVIew.findViewById(R.id.button_current_language);
        btnCurrentLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                CharSequence[] array = {"Unicode", "Zawgyi"};
                builder.setTitle("Change Language")
                        // hold a item checkItem
                        .setSingleChoiceItems(array, checkItem, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // A choice takes effect on the tap itself, before Ok is
                                        // pressed. Example: with language "en", checkItem is 1, so
                                        // tapping Zawgyi (1) does nothing while tapping Unicode
                                        // (0) calls updateViews("my").
                                        switch (i) {
                                            case 0:
                                                // handle click
                                                if (checkItem != 0) {
                                                    updateViews("my");
                                                }

                                                break;

                                            case 1:
                                                if (checkItem != 1) {
                                                    updateViews("en");
                                                }
                                                break;

                                            default:
                                                break;
                                        }

                                    }
                                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // Ok and Cancel only dismiss the dialog; any language change already
                            // happened when the item was tapped.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Runs on each view creation, so the label and checkItem follow the stored locale; any
        // code other than "my" or "en" leaves the label as laid out and checkItem at its previous
        // value, 0 on first creation.
        switch (LocaleHelper.getLanguage(getActivity())) {
            case "my":
                btnCurrentLanguage.setText("Unicode");
                checkItem = 0;
                break;
            case "en":
                btnCurrentLanguage.setText("Zawgyi");
                checkItem = 1;
                break;
        }
        return rootVIew;
    }

    /**
     * Stores the locale, then starts SplashScreenActivity in a new task with the old task cleared,
     * so every screen is rebuilt under the new language; this activity is finished as well.
     */
    private void updateViews(String languageCode) {
        LocaleHelper.setLocale(getActivity(), languageCode);
        Intent refresh = new Intent(getActivity(), SplashScreenActivity.class);
        refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(refresh);
        getActivity().finish();
    }


    /**
     * Inner class so getView can read the fragment's arrays; it inflates a new row on every call
     * instead of reusing convertView.
     */
    public class MyListAdapter extends ArrayAdapter<String> {
        Context myContext;

        public MyListAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            myContext = context;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View row = inflater.inflate(R.layout.settingfragment_left_list, parent, false);
            TextView myTextView = (TextView) row.findViewById(R.id.setting_left_text);
            myTextView.setText(prgmNameList[position]);
            ImageView image = (ImageView) row.findViewById(R.id.setting_left_image);
            image.setImageResource(prgmImages[position]);

            return row;
        }


    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position == CONTACT_TAB) {
            v.setSelected(true);

            SettingFragment_right_contactus mChap4 = new SettingFragment_right_contactus();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Layout type 0 puts the detail in myFrame1, replacing this list; any other type puts
            // it in myFrame2 beside the list.
            switch (BaseActivity.getDeviceLayoutType(getActivity())) {
                case 0:
                    fragmentTransaction.replace(R.id.myFrame1, mChap4);
                    break;
                default:
                    fragmentTransaction.replace(R.id.myFrame2, mChap4);
                    break;
            }
            // Committed without addToBackStack, so the system back key does not restore the list;
            // the contact pane's own back button rebuilds it instead.
            fragmentTransaction.commit();
        } else if (position == -100) {
            v.setSelected(true);
            // created a new Fragment to be placed in the activity layout
            SettingFragmentTech techFragment = new SettingFragmentTech();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            switch (BaseActivity.getDeviceLayoutType(getActivity())) {
                case 0:
                    fragmentTransaction.replace(R.id.myFrame1, techFragment);
                    break;
                default:
                    fragmentTransaction.replace(R.id.myFrame2, techFragment);
                    break;
            }
            fragmentTransaction.commit();
        }
    }


}
