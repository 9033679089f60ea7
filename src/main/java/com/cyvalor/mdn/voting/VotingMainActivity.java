/*
 * Entry screen of the voting section. onCreate sets the toolbar title and back button, adds a
 * banner ad and records an analytics screen name. The vote button opens VotingCategoryActivity.
 * The share button opens a share dialog holding a link taken from a string resource.
 */
package com.cyvalor.mdn.voting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.google.android.gms.ads.AdListener;

public class VotingMainActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, VotingMainActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_voting);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.tb_title);
        mTitle.setText(getString(R.string.voting_toolbar_title));

        initAd();

        AppUtlity.analyticsScreenName(getApplicationContext(), getString(R.string.analytics_mia_main));
        Log.v("Analytics  .... ","MIA Main Screen ");
        ImageView backImageView = (ImageView) toolbar.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds a banner to the activity's content root. The banner removes itself when its close
     * button is tapped or when the ad fails to load.
     */
    private void initAd() {
        // Add banner ad
        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

        final AdBanner adBanner = new AdBanner(this);
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the view from rootView is the only clean-up; the banner object is not
                // reused.
                rootView.removeView(adBanner);
            }
        });
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load also removes the banner, so no empty ad space stays on screen.
                rootView.removeView(adBanner);
            }
        });
        adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
        // Any layout type other than 0 gets the tablet targeting value.
        if (BaseActivity.getDeviceLayoutType(this) == 0) {
            // Set custom targeting for Phone
            adBanner.setCustomTargeting("voting", "phone");
        } else {
            // Set custom targeting for Tablet
            adBanner.setCustomTargeting("voting", "tablet");
        }


        // Added to the view tree before loadAd, so removeView in either listener finds it as a
        // child of rootView.
        rootView.addView(adBanner);
        adBanner.loadAd();
    }

    @OnClick(R.id.btn_vote)
    public void onClickVoting() {
        // Opens the category list; this screen stays in the back stack.
        startActivity(VotingCategoryActivity.newIntent(getApplicationContext()));
    }

    @OnClick(R.id.btn_share)
    public void onClickShare() {
        // The dialog is tied to this activity, which it needs in order to show its UI.
        ShareDialog shareDialog = new ShareDialog(this);

        // The shared content holds only a URL, parsed from the voting_share_url string.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getString(R.string.voting_share_url)))
                .build();


        shareDialog.show(linkContent);
    }
}
