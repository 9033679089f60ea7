/*
 * Supplies a view pager with one fragment per text-speech item. All fragments are built up front
 * in the constructor, so getItem returns the same instances each time and setFontSize can push a
 * new size to every one of them. Page titles come from each item's title.
 */
package com.artifex.mupdflib.texttospeech;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TsoFragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<TextSpeechObjectFragment> mData = new ArrayList<>();

    public TsoFragmentAdapter(FragmentManager fm, ArrayList<TextSpeechObject> data, InteractiveTextToSpeechActivity.BarControl barHander) {
        super(fm);
        for (TextSpeechObject tso : data) {
            TextSpeechObjectFragment fragment = new TextSpeechObjectFragment(tso, barHander);
            mData.add(fragment);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Fragment getItem(int i) {
        return mData.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mData.get(position).mTso.getTitle();
    }

    public void setFontSize(int fontSize) {
        for (TextSpeechObjectFragment fragment : mData) {
            fragment.setFontSize(fontSize);
        }
    }
}
