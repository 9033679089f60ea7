/*
 * Presents a deck of web pages as swipeable cards, with one WebView per card and only one card
 * visible at a time. onCreateView loads the phone and tablet page paths from string resources, and
 * setupUI then binds the views, picks one path list by device type, loads the pages, builds the
 * flip animations, attaches swipe listeners and adds an ad banner. The order inside setupUI
 * matters: reloadPages sets count, and both loadAnimation and loadFlipper read it. A swipe moves
 * the static position by one and runs the matching animation set; when it ends, only the target
 * card stays visible. Links tapped inside a card open in WebViewActivity.
 */
package com.cyvalor.mdn.flipboard;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.google.android.gms.ads.AdListener;

public class FlipCustomFragment extends Fragment {

    /**
     * Holds the seven card views in layout order, indices 0 to 6. Only the first currentURL.length
     * cards get a page, a swipe listener or flip animations.
     */
    private WebView[] wv;
    /**
     * Index of the visible card. It is static, so every instance shares it and it survives
     * recreation of the fragment's view, and setupUI shows that card again.
     */
    private static int position = 0;
    private float x1;
    private String[] URL_PHONE, URL_TABLET;
    /**
     * Either URL_PHONE or URL_TABLET, set in setupUI. Entry i is loaded into wv[i], and its length
     * becomes count.
     */
    String[] currentURL;
    private LinearLayout adBannerLinearLayout;
    /**
     * Entry i flips from card i to card i+1. It is sized for seven cards, but loadAnimation fills
     * only entries 0 to count-2.
     */
    private AnimatorSet[] frontCardAnimation = new AnimatorSet[7];
    /**
     * Entry i flips from card i+1 back to card i, over the same index range as frontCardAnimation.
     */
    private AnimatorSet[] backCardAnimation = new AnimatorSet[7];
    /**
     * Number of cards in use: 7 on phones and 5 on tablets. It caps forward swipes at count-1.
     */
    private int count;
    /**
     * Becomes true once the banner is closed or fails to load, after which adBannerMethod adds no
     * banner for this instance.
     */
    boolean adClosed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.custom_flip_fragment, null);

        getContext();

        // Tablet pages are five paths and phone pages are seven. The array index is the card
        // index.
        URL_TABLET = new String[]{
                getResources().getString(R.string.flipboard_t_eatdrink_1),
                getResources().getString(R.string.flipboard_t_eatdrink_2),
                getResources().getString(R.string.flipboard_t_home),
                getResources().getString(R.string.flipboard_t_visit_1),
                getResources().getString(R.string.flipboard_t_visit_2)
        };

        URL_PHONE = new String[]{
                getResources().getString(R.string.flipboard_m_eatdrink_1),
                getResources().getString(R.string.flipboard_m_eatdrink_2),
                getResources().getString(R.string.flipboard_m_eatdrink_3),
                getResources().getString(R.string.flipboard_m_home),
                getResources().getString(R.string.flipboard_m_visit_1),
                getResources().getString(R.string.flipboard_m_visit_2),
                getResources().getString(R.string.flipboard_m_visit_3)
        };

        // Must run after both arrays are filled, because it picks currentURL from them.
        setupUI(view);

        // The refresh button reloads every card with the current orientation and leaves position
        // unchanged.
        view.findViewById(R.id.flipboard_refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPages();
            }
        });

        return view;
    }

    private void setupUI(View view) {

        wv = new WebView[7];

        wv[0] = (WebView) view.findViewById(R.id.wv_1);
        wv[1] = (WebView) view.findViewById(R.id.wv_2);
        wv[2] = (WebView) view.findViewById(R.id.wv_3);
        wv[3] = (WebView) view.findViewById(R.id.wv_4);
        wv[4] = (WebView) view.findViewById(R.id.wv_5);
        wv[5] = (WebView) view.findViewById(R.id.wv_6);
        wv[6] = (WebView) view.findViewById(R.id.wv_7);

        // Layout type 0 selects the phone list; any other value selects the tablet list.
        switch (BaseActivity.getDeviceLayoutType(getActivity())) {
            case 0:
                currentURL = URL_PHONE;
                break;

            default:
                currentURL = URL_TABLET;
                break;
        }

        // Must come before loadAnimation and loadFlipper, because it sets count.
        reloadPages();
        // Only the current card is visible at start.
        resetAllVisibility();
        wv[position].setVisibility(View.VISIBLE);
        loadAnimation();
        loadFlipper();
        // The banner appears only when the deck starts on the first card.
        adBannerMethod(position, view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void reloadPages() {
        // Setting count here also runs on every refresh, so it always matches currentURL.
        count = currentURL.length;
        Log.d("Count", currentURL.length + "");
        // Check if it is landscape or portrait
        String orientation = "";
        int lay = getResources().getConfiguration().orientation;
        // 2 is Configuration.ORIENTATION_LANDSCAPE. Every other value, undefined included, is sent
        // as portrait.
        if(lay == 2) {
            orientation = "landscape";
        }
        else {
            orientation = "portrait";
        }

        URLHelp urlHelp = new URLHelp(getActivity());
        for (int i = 0; i < currentURL.length; i++) {
            // Example: base URL + path + "?orientation=portrait". The server receives the
            // orientation as a query parameter.
            wv[i].loadUrl(urlHelp.getBaseURL() + currentURL[i] + "?orientation=" + orientation);
            wv[i].getSettings().setJavaScriptEnabled(true);
            wv[i].setWebChromeClient(new WebChromeClient());
            // Each call installs a new client, replacing the one set by any earlier reload.
            wv[i].setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                // Any navigation the card's page starts opens in WebViewActivity with sharing
                // enabled. Returning true keeps the card on its own page.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY_TO_OPEN, url);
                    intent.putExtra(WebViewActivity.ENABLE_SHARE_FEATURE, true);
                    getActivity().startActivity(intent);
                    return true;

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        }
    }

    /**
     * Hides all seven cards, including any beyond count, so the caller can then show exactly one.
     */
    private void resetAllVisibility() {
        wv[0].setVisibility(View.GONE);
        wv[1].setVisibility(View.GONE);
        wv[2].setVisibility(View.GONE);
        wv[3].setVisibility(View.GONE);
        wv[4].setVisibility(View.GONE);
        wv[5].setVisibility(View.GONE);
        wv[6].setVisibility(View.GONE);
    }

    /**
     * The parameter is the already decremented target index. Example: swiping right from card 3
     * sets position to 2, so backCardAnimation[2] flips wv[3] out and wv[2] in. An x animation
     * moves wv[2] back to 0, undoing the off-screen slide from an earlier forward flip. When it
     * ends, only wv[2] is visible.
     */
    private void loadFlipAnimationForBackCard(final int position) {

        // With a single value, the animator runs from the view's current x to 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(wv[position], "x", 0);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resetAllVisibility();
                wv[position].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        backCardAnimation[position].play(anim);
        backCardAnimation[position].start();

    }

    /**
     * cur_position is the new index after the increment, and animate is the card being left.
     * Example: swiping left from card 0 gives cur_position 1 and animate 0, so
     * frontCardAnimation[0] flips wv[0] out and wv[1] in while wv[0] slides to the screen width.
     */
    private void loadFlipAnimationForFrontCard(final int cur_position) {

        int animate = cur_position - 1;
        Log.d("animate", "" + animate);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // size.x is the display width in pixels, so the outgoing card ends fully off the right
        // edge.
        display.getSize(size);

        ObjectAnimator anim = ObjectAnimator.ofFloat(wv[animate], "x", size.x);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resetAllVisibility();
                wv[cur_position].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        frontCardAnimation[animate].play(anim);
        frontCardAnimation[animate].start();

    }

    /**
     * For each adjacent pair i and i+1, with i running to count-2, this builds a forward set
     * (right-in on wv[i+1], right-out on wv[i]) and a backward set (left-in on wv[i], left-out on
     * wv[i+1]). Seven cards give six pairs, indices 0 to 5. Each loadAnimator call returns a fresh
     * animator, so no two sets share an animator.
     */
    private void loadAnimation() {

        Activity activity = getActivity();

        //flip_card_right
        final AnimatorSet[] flipCardRightIn = new AnimatorSet[count];
        final AnimatorSet[] flipCardRightOut = new AnimatorSet[count];
        for (int i = 0; i < count - 1; i++) {
            flipCardRightIn[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_in);
            flipCardRightOut[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.card_flip_right_out);
            flipCardRightIn[i].setTarget(wv[i+1]);
            flipCardRightOut[i].setTarget(wv[i]);
            frontCardAnimation[i] = new AnimatorSet();
            frontCardAnimation[i].playTogether(flipCardRightIn[i], flipCardRightOut[i]);
        }

        //flip_card_left
        final AnimatorSet[] flipCardLeftIn = new AnimatorSet[count];
        final AnimatorSet[] flipCardLeftOut = new AnimatorSet[count];
        for (int i = 0; i < count - 1; i++) {
            flipCardLeftIn[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_in);
            flipCardLeftOut[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.card_flip_left_out);
            flipCardLeftIn[i].setTarget(wv[i]);
            flipCardLeftOut[i].setTarget(wv[i+1]);
            backCardAnimation[i] = new AnimatorSet();
            backCardAnimation[i].playTogether(flipCardLeftIn[i], flipCardLeftOut[i]);
        }
    }

    /**
     * Every card gets an equivalent listener, and all of them act on the shared static position. A
     * swipe on whichever card is showing therefore moves the whole deck. A backward swipe uses
     * backCardAnimation[position], and a forward swipe uses frontCardAnimation[position-1]; both
     * indices stay within 0 to count-2.
     */
    private void loadFlipper() {

        for (int i = 0; i < count; i++) {
            OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener() {
                @Override
                public void onSwipeRight() {

                    // At the first card, a right swipe does nothing.
                    if (position != 0) {
                        position--;
                        Log.d("count back", "" + position);
                        loadFlipAnimationForBackCard(position);
                    }
                }

                @Override
                public void onSwipeLeft() {

                    // At the last card, a left swipe does nothing. For example, with count 5,
                    // position stops at 4.
                    if (position != count - 1) {
                        position++;
                        Log.d("count front", "" + position);
                        loadFlipAnimationForFrontCard(position);
                    }
                }
            };

            wv[i].setOnTouchListener(swipeTouchListener);
        }
    }

    /**
     * The position parameter shadows the static field but receives its value. Both closing the
     * banner and a failed load hide the container and set adClosed, so this instance shows no
     * further banner.
     */
    private void adBannerMethod(int position, View rootview) {
        if(position == 0 && !adClosed) {
            adBannerLinearLayout = (LinearLayout)rootview.findViewById(R.id.ad_banner);
            adBannerLinearLayout.setVisibility(View.VISIBLE);

            final AdBanner adBanner = new AdBanner(getActivity());
            adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClosed = true;
                    adBannerLinearLayout.removeView(adBanner);
                    adBannerLinearLayout.setVisibility(View.GONE);
                }
            });

            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adClosed = true;
                    adBannerLinearLayout.removeView(adBanner);
                    adBannerLinearLayout.setVisibility(View.GONE);
                }
            });

            adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
            // The targeting value follows the same rule as setupUI: layout type 0 is "phone", and
            // anything else is "tablet".
            if(BaseActivity.getDeviceLayoutType(getActivity()) == 0) {
                adBanner.setCustomTargeting("std_flipboard", "phone");
            }
            else {
                adBanner.setCustomTargeting("std_flipboard", "tablet");
            }

            adBanner.setCloseable(true);
            adBannerLinearLayout.addView(adBanner);
            adBanner.loadAd();
        }
    }
}
