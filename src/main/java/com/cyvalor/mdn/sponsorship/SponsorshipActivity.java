/*
 * Shows the sponsorship web page: onCreate sets the layout, reports the screen name to analytics,
 * then puts the fragment returned by createFragment into the layout's fragment container.
 */
package com.cyvalor.mdn.sponsorship;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;

public class SponsorshipActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sichew_web_activity);
        AppUtlity.analyticsScreenName(getApplication(), getString(R.string.analytics_sponsorship));
        Log.v("Analytics  .... ", "Sponsored screen ");

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.sinchewactivity_sinchewwebfragment, createFragment()).commit();
    }

    /**
     * Subclasses can override this to host a different fragment in the same container; replace
     * puts it there on each onCreate.
     */
    protected Fragment createFragment() {
        return new SponsorshipFragment();
    }
}
