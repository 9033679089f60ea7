/*
 * Shows a swipeable pager over the links passed in the "linkarray" intent extra, opening at the
 * "position" extra, with a one-based current/total page counter, a back button that finishes the
 * activity and a share button that sends the current page's link as plain text. onCreate wires the
 * pager and its page-change listener, then calls initButton and initAd. The share handler reads
 * the page number back from the counter text, so the counter must stay in step with the pager. A
 * native ad banner is laid over the content root, and hideView is hidden once that banner is
 * closed or fails to load.
 */
package com.cyvalor.mdn.Breakingnews;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShelf extends BaseActivity {
    JSONObject jsonobject;
    JSONArray jsonArray;
    MyShelfPagerAdapter shelf_pageAdapter;
    ViewPager pager;
    ImageView share;
    ProgressDialog mProgressDialog;
    View view;
    String currentpage;
    TextView currentpageTextView, totalPageTextView;
    WebView webView;
    public String link;
    int position;
    public static String LINK = "link";
    String[] linkarray;
    /**
     * Links from the "linkarray" extra. The pager adapter and the share button index this same
     * list, so pager position n maps to element n.
     */
    ArrayList<String> arrayList;
    ImageView back;

    private View hideView;
    private String newsTag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshelf_layout);

        Intent i = getIntent();
        link = i.getStringExtra("link");
        position = i.getIntExtra("position", 0);
        newsTag = i.getStringExtra("newsTag");

        arrayList = getIntent().getStringArrayListExtra("linkarray");


        Log.i("log_tag", link);

        currentpageTextView = (TextView) findViewById(R.id.current_page_text);
        totalPageTextView = (TextView) findViewById(R.id.total_page_textview);

        // The pager is zero-based and the counter is one-based, so a start position of 0 shows
        // "1".
        currentpageTextView.setText((position + 1) + "");

        pager = (ViewPager) findViewById(R.id.myViewPager2);
        shelf_pageAdapter = new MyShelfPagerAdapter(MyShelf.this, arrayList);
        pager.setAdapter(shelf_pageAdapter);
        pager.setCurrentItem(position);

        // Read from the adapter after setAdapter, so the total shows whatever count the adapter
        // reports.
        int totalPageInt = pager.getAdapter().getCount();
        String totalpage = totalPageInt + "";
        totalPageTextView.setText(totalpage);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the counter text equal to the selected index + 1, because the share button
                // parses this text back into an index.
                currentpage = (arg0 + 1) + "";
                currentpageTextView.setText(currentpage);


                // The screen name takes the one-based page as a suffix: selecting index 2 reports
                // the breaking-news article name followed by "_3".
                AppUtlity.analyticsScreenName(MyShelf.this.getApplication(),
                        MyShelf.this.getString(R.string.analytics_breaking_news_article) + "_" + (arg0 + 1));
                Log.v("Analytics  .... ", "breaking News Screen Article");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        hideView = findViewById(R.id.hide_view);
        initButton();
        initAd();
    }

    private void initButton() {
        back = (ImageView) findViewById(R.id.imageView3);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        share = (ImageView) findViewById(R.id.myshelf_share_button);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Turns the displayed one-based page back into a list index, so counter text "3"
                // shares arrayList.get(2).
                intent.putExtra(Intent.EXTRA_TEXT, arrayList.get(Integer.valueOf(currentpageTextView.getText().toString()) - 1));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.breaking_news_share_title_text));
                startActivity(Intent.createChooser(intent, getString(R.string.breaking_news_dialog_share_text)));

            }
        });
    }

    private void initAd() {
        // android.R.id.content is the activity's root content frame, so the banner is added on top
        // of the inflated layout rather than inside it.
        final ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        final AdBanner adBanner = new AdBanner(this);
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the banner and a failed load both remove it and hide hideView, so the
                // screen ends up the same either way.
                contentView.removeView(adBanner);
                hideView.setVisibility(View.GONE);
            }
        });
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                contentView.removeView(adBanner);
                hideView.setVisibility(View.GONE);
            }
        });
        // 0 = phone layout, 1 = tablet layout
        switch (getDeviceLayoutType(this)) {
            case 0:
                // "0".equals(newsTag) is null-safe, so a missing newsTag falls to the english-news
                // key. Only the targeting key differs between the branches, and the value names
                // the layout.
                if ("0".equals(newsTag)) {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("breakingnews_cont", "phone");
                } else {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("englishnews_cont", "phone");
                }
                break;
            case 1:
                if ("0".equals(newsTag)) {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("breakingnews_cont", "tablet");
                } else {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("englishnews_cont", "tablet");
                }
                break;
            default:
                break;
        }
        // setAdUnitId must run before loadAd, because the banner creates its loader only there.
        contentView.addView(adBanner);
        adBanner.loadAd();
    }


    public void switchToFragment() {
        pager.setCurrentItem(1);
    }

    public void switchBackFragment() {

        pager.setCurrentItem(-1);
    }

}
