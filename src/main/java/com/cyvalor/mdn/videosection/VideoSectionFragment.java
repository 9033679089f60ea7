/*
 * Shows one category or video page in a WebView and routes link taps. Video-type links open
 * VideoSectionViewVideo, links with an id change the category, either through the host activity or
 * as an activity result, and other links load in place. The URL constructor adds appview=true and
 * extracts youtubeid. Those values and the original URL survive recreation through instance state.
 * A WebChromeClient moves fullscreen HTML5 video into a separate container, switching orientation
 * between sensor and portrait. Load errors replace the page with an asset fail page and a retry
 * overlay.
 */
package com.cyvalor.mdn.videosection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShareHelper;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class VideoSectionFragment extends Fragment implements YouTubePlayer.OnInitializedListener {

    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    private String VIDEO_ID;
    YouTubePlayerSupportFragment youTubePlayerFragment;
    public YouTubePlayer player;

    boolean firstTime = true;

    public WebView webView;
    String shareURL;
    String currentUrl;

    /**
     * VideoSection implements this. The argument is the value of a link's "id" query parameter,
     * not a full URI.
     */
    public interface FragmentCategoryOnClick {
        public void onCategoryChange(String uri);
    }

    FragmentCategoryOnClick mCallback;

    private ProgressBar progressBar;

    public VideoSectionFragment() {
    }

    /**
     * shareURL keeps the URL as given, while currentUrl gets the flag, so "page?cat=1" is loaded
     * as "page?cat=1&appview=true". A youtubeid query parameter, if present, becomes VIDEO_ID.
     */
    public VideoSectionFragment(String url) {
        this.shareURL = url;

        // Add query and set it as current URL
        if (!url.contains("appview=true")) {
            url += "&appview=true";
        }
        currentUrl = url;
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("youtubeid") != null) {
            VIDEO_ID = uri.getQueryParameter("youtubeid");
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the framework recreates goes through the empty constructor, so these three
        // values must come back from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            shareURL = savedInstanceState.getString("shareURL");
            currentUrl = savedInstanceState.getString("currentUrl");
            VIDEO_ID = savedInstanceState.getString("videoId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("shareURL", shareURL);
        outState.putString("currentUrl", currentUrl);
        outState.putString("videoId", VIDEO_ID);
    }

    /**
     * Inside VideoSectionViewVideo mCallback stays null, so category links there finish that
     * activity with a result instead. The buttons are looked up in the host activity's layout, so
     * the host must already have set a content view containing backImg and video_share_button.
     * Each attach rebinds them, so the share button uses the most recently attached fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only the video section activity receives category changes directly
        if (activity instanceof VideoSection) {
            mCallback = (FragmentCategoryOnClick) activity;
        }
        initButton();

    }

    private void initButton() {

        getActivity().findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The page title is used as the subject. The text is the title plus shareURL, which is the
        // URL this fragment was created with, not currentUrl.
        getActivity().findViewById(R.id.video_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share article
                ShareHelper shareHelper = new ShareHelper(getActivity(), webView.getTitle(), webView.getTitle() + "\n\n" + shareURL, null);
                shareHelper.share();
            }
        });

    }

    /**
     * Fullscreen video state: the container that holds it, the view currently shown (null when
     * none) and the callback to tell the WebView it was closed.
     */
    private FrameLayout customViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.youtube_fragment_layout, container, false);

        customViewContainer = (FrameLayout) rootView.findViewById(R.id.customViewContainer);
        // The page itself is locked to portrait. Only fullscreen video switches to sensor
        // rotation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_loading_indi);

        webView = (WebView) rootView.findViewById(R.id.video_section_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new myWebChromeClient());
        webView.setWebViewClient(webViewClient);


        // currentUrl follows in-page navigation, so a recreated view reopens the last page visited
        // rather than the category start page.
        webView.loadUrl(currentUrl);

        Log.v("VideoSectionFragment", currentUrl);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading a blank page when the view is destroyed stops any audio or video the page was
        // still playing.
        webView.loadUrl("about:blank"); // stop
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume and pause lets the WebView pause and resume its own processing
        // together with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * cueVideo loads the video without starting it. This only happens when the player was not
     * restored, so a restored player keeps its state.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        if (!wasRestored) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.cueVideo(VIDEO_ID);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        String errorMessage = error.toString();
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        Log.d("errorMessage:", errorMessage);
    }

    WebViewClient webViewClient = new WebViewClient() {

        // Hides the spinner, shows a retry overlay and hides youtube_layout. Retry reloads
        // currentUrl, removes the overlay and shows youtube_layout again. The lookup by the
        // overlay's id keeps repeated errors from stacking more than one overlay.
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            final View noInternet = View.inflate(getActivity(), R.layout.no_internet_view, null);
            noInternet.findViewById(R.id.refresh_button_new).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.v("VideoSectionFragment reloadURL", currentUrl);
                    webView.loadUrl(currentUrl);
                    view.removeView(noInternet);
                    getActivity().findViewById(R.id.youtube_layout).setVisibility(View.VISIBLE);
                }
            });

            if (view.findViewById(noInternet.getId()) == null) {
                // The asset fail page replaces the WebView's built-in error page underneath the
                // overlay.
                view.loadUrl("file:///android_asset/fail.html");
                view.addView(noInternet);
                getActivity().findViewById(R.id.youtube_layout).setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        // Always returns true, so the WebView never follows a link itself; each branch decides.
        // currentUrl is updated before branching, even for links that leave the page. The checks
        // run in order: type=video, then v, then id. For example, "?type=video&id=5" opens the
        // video activity and logs analytics for 5 but does not change category. "?id=7" switches
        // to category 7, and "?v=abc" does nothing.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.v("VideoSectionFragment loading", url);
            Uri uri = Uri.parse(url);
            currentUrl = url;
            if (uri.getQueryParameter("id") != null) {
                String id = uri.getQueryParameter("id");
                AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_video_article) + "_" + id);
                Log.v("Analytics  .... ", "VideoScreen Article ");
            }

            String type = uri.getQueryParameter("type");

            if (type != null && type.equals("video")) {
                // Open Video

                Intent videoView = new Intent(getActivity(), VideoSectionViewVideo.class);
                videoView.putExtra(VideoSectionViewVideo.VIDEO_SECTION_VIEW, url);
                getActivity().startActivityForResult(videoView, VideoSection.VIDEO_SECTION_REQUEST_CODE);
            } else if (uri.getQueryParameter("v") != null) {
                // Links carrying a "v" parameter are ignored

            } else if (uri.getQueryParameter("id") != null) {
                // Jump to another category
                String id = uri.getQueryParameter("id");
                Log.v("VideoSectionFragment change ID", id);


                // In VideoSection the callback moves the spinner directly. In
                // VideoSectionViewVideo the id goes back as RESULT_OK data, and
                // VideoSection.onActivityResult passes it to onCategoryChange.
                if (mCallback != null) {
                    mCallback.onCategoryChange(id);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(VideoSection.VIDEO_SECTION_SELECT_ID, id);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else {
                // Load in this web view
                view.loadUrl(url);
            }
            return true;
        }

    };

    class myWebChromeClient extends WebChromeClient {

        /**
         * The variant with an orientation ignores it and uses the two-argument handling below.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {

                // Only one fullscreen view is shown at a time; a second request is declined by
                // reporting it hidden at once.
                callback.onCustomViewHidden();

                return;

            }

            mCustomView = view;

            webView.setVisibility(View.GONE);

            customViewContainer.setVisibility(View.VISIBLE);

            customViewContainer.addView(view);

            customViewCallback = callback;

            // Rotation is allowed while the video is fullscreen; onHideCustomView locks portrait
            // again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused for later videos.
            if (mVideoProgressView == null) {
                mVideoProgressView = LayoutInflater.from(getActivity()).inflate(R.layout.video_progress, null);

            }
            return mVideoProgressView;
        }

        private View mVideoProgressView;


        @Override
        public void onHideCustomView() {

            super.onHideCustomView();

            // Nothing is shown fullscreen, so there is nothing to undo.
            if (mCustomView == null) {

                return;

            }
            // Show the web view again
            webView.setVisibility(View.VISIBLE);

            customViewContainer.setVisibility(View.GONE);
            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // Tells the WebView the fullscreen view is gone so playback can continue inline.
            // Clearing mCustomView afterwards lets the next onShowCustomView through.
            customViewCallback.onCustomViewHidden();
            // Set the orientation to portrait
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCustomView = null;

        }
    }
}
