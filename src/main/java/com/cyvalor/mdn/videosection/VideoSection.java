/*
 * Shows video categories: it downloads a JSON list of categories, builds one web-view fragment per
 * category and lets a spinner switch between them. onCreate starts the download without waiting
 * for it. When the callback fires, the parsed list feeds the fragment adapter and then the
 * spinner, so videoSections, videoSectionAdapter and spinner stay null until then. Category
 * changes come from a fragment link (onCategoryChange) or as a result from VideoSectionViewVideo
 * (onActivityResult). Both end by moving the spinner selection, whose listener swaps the shown
 * fragment. A "videoURL" extra also opens that video at once in a child activity.
 */
package com.cyvalor.mdn.videosection;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSection extends BaseActivity implements VideoSectionFragment.FragmentCategoryOnClick {

    /**
     * Key of the result extra that carries a category id back from VideoSectionViewVideo.
     * Fragments in that activity set it, and onActivityResult reads it.
     */
    public static final String VIDEO_SECTION_SELECT_ID = "openSpinnerID";

    private final int VIDEO_SECTION_FRAGMENT_CONTAINNER_ID = R.id.video_section_fragment_container;
    /**
     * Null until the download callback assigns it. onCategoryChange checks this before searching.
     */
    private ArrayList<VideoSectionObject> videoSections;
    private Spinner spinner;
    VideoSectionAdapter videoSectionAdapter;

    public VideoSection() {

    }

    /**
     * onActivityResult does not compare against this code; it acts on any result that carries the
     * category extra.
     */
    public static final int VIDEO_SECTION_REQUEST_CODE = 100;

    /**
     * The order matters: the adapter must exist before the spinner, because the spinner's listener
     * calls videoSectionAdapter.getItem. On a JSONException neither is built, so no fragment or
     * spinner appears.
     */
    JsonDownloader.JsonCallback videoSectionCallback = new JsonDownloader.JsonCallback() {
        @Override
        public void onFinishDownload(JSONObject object) {
            try {
                videoSections = initVideoSectionObject(object);
                initVideoSectionFagmentAdapter();
                initVideoSectionSpinner();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_section_activity);
        AppUtlity.analyticsScreenName(getApplication(), getString(R.string.analytics_video));
        Log.v("Analytics  .... ", "Video screen ");

        initButton();
        initVideoFeed();
        initAd();

        // "videoURL" is the same key as VideoSectionViewVideo.VIDEO_SECTION_VIEW. The child opens
        // while the category download is still running, so the list is ready behind it when the
        // child finishes.
        String videoUrl = getIntent().getStringExtra("videoURL");
        if (videoUrl != null) {
            Intent videoView = new Intent(this, VideoSectionViewVideo.class);
            videoView.putExtra("videoURL", videoUrl);
            startActivityForResult(videoView, VIDEO_SECTION_REQUEST_CODE);
        }

    }

    private void initVideoFeed() {
        URLHelp urlHelp = new URLHelp(this);
        JsonDownloader jsonDownloader = new JsonDownloader(this);
        jsonDownloader.setResultCallback(videoSectionCallback);
        // The download fetches the video_section_url string resource on the serial executor. The
        // logged URL is built from URLHelp and is not the address that is fetched.
        jsonDownloader.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, getString(R.string.video_section_url));
        Log.v("Video URL ", urlHelp.getCurrentURL() + getString(R.string.video_feed_link));
    }

    private void initVideoSectionFagmentAdapter() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        videoSectionAdapter = new VideoSectionAdapter(fragmentManager, videoSections);
        // An empty list leaves the fragment container empty, and the spinner gets no entries.
        if (!videoSections.isEmpty()) {
            setVideoSectionCatogory(0);
        }
    }

    private void setVideoSectionCatogory(int index) {
        // commitAllowingStateLoss lets this run even if the download finishes after the activity
        // saved its state. A plain commit would throw IllegalStateException then.
        getSupportFragmentManager().beginTransaction().replace(VIDEO_SECTION_FRAGMENT_CONTAINNER_ID, videoSectionAdapter.getItem(index)).commitAllowingStateLoss();
    }

    /**
     * Lays the banner over the root content view. Pressing its close button or a failed load
     * removes it again. The targeting value is "phone" when getDeviceLayoutType returns 0 and
     * "tablet" for any other value.
     */
    private void initAd() {
        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        final AdBanner adBanner = new AdBanner(this);
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.removeView(adBanner);
            }
        });

        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                rootView.removeView(adBanner);
            }
        });
        adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));

        if (getDeviceLayoutType(this) == 0) {
            adBanner.setCustomTargeting("video", "phone");
        } else {
            adBanner.setCustomTargeting("video", "tablet");
        }
        rootView.addView(adBanner);
        adBanner.loadAd();

    }

    /**
     * Titles are collected in list order, so spinner position i matches videoSections index i and
     * adapter fragment i. On a selection, ArrayAdapter reports the position as the row id, so
     * choosing the third entry logs the analytics screen as the prefix plus "_2". It then swaps in
     * that fragment through getItem, which also reloads its page.
     */
    protected void initVideoSectionSpinner() {
        ArrayList<String> itmes = new ArrayList<String>();
        ArrayList<Integer> itmesImage = new ArrayList<Integer>();
        for (int i = 0; i < videoSections.size(); i++) {
            itmes.add(videoSections.get(i).getTitle());
            itmesImage.add(R.drawable.search);
        }

        spinner = (Spinner) findViewById(R.id.video_section_spinner);
        spinner.setAdapter(new VideoSectionAdatper(this, itmes, itmesImage, videoSections));
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                AppUtlity.analyticsScreenName(getApplication(), getString(R.string.analytics_video_cat) + "_" + id);
                Log.v("Analytics  .... ", "VideoScreen Cat " + id);
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(VIDEO_SECTION_FRAGMENT_CONTAINNER_ID, videoSectionAdapter.getItem(position)).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Creates one fragment per category in the constructor and keeps them, so the same instance is
     * reused on every selection. Here it is used only as an indexed lookup for fragment
     * transactions.
     */
    public static class VideoSectionAdapter extends FragmentPagerAdapter {

        ArrayList<VideoSectionFragment> videoSectionFragments = new ArrayList<VideoSectionFragment>();

        public VideoSectionAdapter(FragmentManager fm, ArrayList<VideoSectionObject> videoSections) {
            super(fm);
            for (int i = 0; i < videoSections.size(); i++) {
                videoSectionFragments.add(new VideoSectionFragment(videoSections.get(i).getUrl()));
            }

        }

        @Override
        public int getCount() {
            return videoSectionFragments.size();
        }

        @Override
        public VideoSectionFragment getItem(int position) {
            // When item been select reload data

            if (videoSectionFragments.get(position).webView != null) {
                videoSectionFragments.get(position).webView.reload();

            }
            return videoSectionFragments.get(position);
        }

    }

    /**
     * Expects a top-level "result" array. If it is missing, a JSONException goes to the download
     * callback. Missing keys inside an element are swallowed by VideoSectionObject instead.
     */
    private ArrayList<VideoSectionObject> initVideoSectionObject(JSONObject object) throws JSONException {
        ArrayList<VideoSectionObject> videoSections = new ArrayList<VideoSectionObject>();
        JSONArray videoJsonArray = object.getJSONArray("result");
        for (int i = 0; i < videoJsonArray.length(); i++) {
            JSONObject tempObject = videoJsonArray.getJSONObject(i);
            videoSections.add(new VideoSectionObject(tempObject));
        }
        return videoSections;
    }

    private void initButton() {
        findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Handles any request code and any result code. It only acts when the category extra is
     * present.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getStringExtra(VIDEO_SECTION_SELECT_ID) != null) {
            onCategoryChange(data.getStringExtra(VIDEO_SECTION_SELECT_ID));
        }
    }

    /**
     * Returns silently before the download has finished. A matching id moves the spinner, and its
     * listener swaps the fragment. For example, ids ["10","20"] with id "20" give setSelection(1).
     * An unknown id changes nothing, and a null id selects the first category.
     */
    @Override
    public void onCategoryChange(String id) {
        if (videoSections == null || spinner == null) {
            return;
        }
        if (id != null) {
            for (int i = 0; i < videoSections.size(); i++) {
                if (videoSections.get(i).getId().equals(id)) {
                    spinner.setSelection(i);
                    return;
                }
            }
        } else {
            spinner.setSelection(0);
        }
    }

}
