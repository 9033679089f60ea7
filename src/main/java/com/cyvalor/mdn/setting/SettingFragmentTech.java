/*
 * Shows a static settings screen whose one behaviour is its back button, which swaps a new
 * SettingFragment_left into myFrame1 without adding to the back stack.
 */
package com.cyvalor.mdn.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvalor.mdn.R;

public class SettingFragmentTech extends Fragment {
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // LayoutInflater.from is static, so the passed inflater is not used; inflating with a null
        // parent means the root element's layout params are not resolved against any container.
        rootView = inflater.from(getActivity()).inflate(R.layout.setting_fragment_tech, null);
        final ImageView backButton;
        backButton = (ImageView) rootView.findViewById(R.id.finish);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingFragment_left left = new SettingFragment_left();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.myFrame1, left);
                fragmentTransaction.commit();
            }
        });
        return rootView;
    }
}
