/*
 * Hosts a single VideoSectionFragment for the URL passed in the "videoURL" extra, which replaces
 * the container's content. The fragment's mCallback stays null here, so a category link sets
 * RESULT_OK with the id and finishes, returning to VideoSection.
 */
package com.cyvalor.mdn.videosection;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

public class VideoSectionViewVideo extends BaseActivity {
    private final int VIDEO_SECTION_FRAGMENT_CONTAINNER_ID = R.id.video_section_fragment_container;
    private VideoSectionFragment videoFragment;
    public static final String VIDEO_SECTION_VIEW = "videoURL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_section_fragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The extra must be non-null, because the fragment constructor calls contains on it.
        videoFragment = new VideoSectionFragment(getIntent().getStringExtra(VIDEO_SECTION_VIEW));
        fragmentManager.beginTransaction().replace(VIDEO_SECTION_FRAGMENT_CONTAINNER_ID, videoFragment).commit();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
