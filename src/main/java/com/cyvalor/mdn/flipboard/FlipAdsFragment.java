/*
 * Shows a small deck of web pages one at a time, using seven WebViews stacked in the fragment
 * layout, and flips between them with card animations on horizontal swipes. onCreateView reads the
 * page paths from string resources. setupUI then chooses the phone or tablet set, loads the pages,
 * builds the flip animations and installs the swipe listeners. The index of the visible page is
 * the static field position: the swipe handlers change it, and the animation callbacks read it to
 * decide which WebView stays visible. reloadPages must run before loadAnimation and loadFlipper,
 * because it sets count, the page total that both depend on.
 */
package com.cyvalor.mdn.flipboard;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.google.android.gms.ads.AdListener;

public class FlipAdsFragment extends Fragment {

    private float x1;
    private WebView[] wv;
    /**
     * Number of pages in use, copied from currentURL.length by reloadPages; the swipe bounds and
     * the animation loops are sized from it.
     */
    private int count;
    /**
     * Static, so the visible page index is shared by every instance of this fragment and kept when
     * a new instance is created in the same process.
     */
    private static int position = 0;
    private String[] URL_TABLET;
    private String[] URL_PHONE;
    /**
     * Flip transitions indexed by the lower page of each pair: slot i goes forward from page i to
     * page i+1 (front) or back from page i+1 to page i (back); loadAnimation fills slots 0 to
     * count-2.
     */
    private AnimatorSet[] frontCardAnimation = new AnimatorSet[3];
    private AnimatorSet[] backCardAnimation = new AnimatorSet[3];
    private LinearLayout adBannerLinearLayout;
    /**
     * Set once the banner is closed or fails to load, so adBannerMethod does not add it again for
     * this instance.
     */
    boolean adClosed = false;

    /**
     * Either URL_PHONE or URL_TABLET; entry i is the path loaded into wv[i].
     */
    String[] currentURL;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.custom_flip_fragment, null);

        URL_TABLET = new String[]{getResources().getString(R.string.flipboard_ads_t_ads1),
                getResources().getString(R.string.flipboard_ads_t_ads2)};

        URL_PHONE = new String[]{getResources().getString(R.string.flipboard_ads_m_ads1),
                getResources().getString(R.string.flipboard_ads_m_ads2),
                getResources().getString(R.string.flipboard_ads_m_ads3)};

        // Runs after the URL arrays above are filled, since setupUI picks one of them as
        // currentURL.
        setupUI(rootview);


        ((ImageView) rootview.findViewById(R.id.flipboard_refresh_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads every page in place; the visible page and the animations are left as
                // they are.
                reloadPages();
            }
        });
        return rootview;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupUI(View rootview) {
        // Seven slots; only the first currentURL.length of them receive a page.
        wv = new WebView[7];

        wv[0] = (WebView) rootview.findViewById(R.id.wv_1);
        wv[1] = (WebView) rootview.findViewById(R.id.wv_2);
        wv[2] = (WebView) rootview.findViewById(R.id.wv_3);
        wv[3] = (WebView) rootview.findViewById(R.id.wv_4);
        wv[4] = (WebView) rootview.findViewById(R.id.wv_5);
        wv[5] = (WebView) rootview.findViewById(R.id.wv_6);
        wv[6] = (WebView) rootview.findViewById(R.id.wv_7);


        // Layout type 0 gets the phone paths, and any other value gets the tablet paths.
        switch (BaseActivity.getDeviceLayoutType(getActivity())) {
            case 0:
                currentURL = URL_PHONE;
                break;
            default:
                currentURL = URL_TABLET;
                break;
        }

        // Sets count as well as loading the pages, so it has to come before loadAnimation and
        // loadFlipper below.
        reloadPages();

        // Hides every page, then shows only the current page, wv[position].
        resetAllVisibility();
        wv[position].setVisibility(View.VISIBLE);
        loadAnimation();
        loadFlipper();
        // The banner is added only when the stored position is 0, so a view recreated while on a
        // later page shows no banner.
        adBannerMethod(position, rootview);
    }

    /***
     * Reload webview and its content basing sub-URLs and orientation.
     */
    private void reloadPages() {
        count = currentURL.length;
        Log.d("Count", currentURL.length + "");
        // Be custom base on orientation.
        String orientation;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "landscape";
        } else {
            orientation = "portrait";
        }
        URLHelp urlHelp = new URLHelp(getActivity());

        // Reload and handle content.
        for (int i = 0; i < currentURL.length; i++) {
            // In portrait the second page loads base + currentURL[1] + "?orientation=portrait";
            // the path array index doubles as the WebView index.
            wv[i].loadUrl(urlHelp.getBaseURL() + currentURL[i] + "?orientation=" + orientation);
            wv[i].getSettings().setJavaScriptEnabled(true);
            // Make sure Javascript is enable
            wv[i].getSettings().setJavaScriptEnabled(true);
            wv[i].setWebChromeClient(new WebChromeClient());
            wv[i].setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Open every clicked link in a separate WebViewActivity.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("urlToOpen", url);
                    intent.putExtra("enableShare", true);
                    getActivity().startActivity(intent);
                    // Returning true keeps the link from loading inside the card WebView itself.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        }
    }

    private void resetAllVisibility() {
        wv[0].setVisibility(View.GONE);
        wv[1].setVisibility(View.GONE);
        wv[2].setVisibility(View.GONE);
        wv[3].setVisibility(View.GONE);
        wv[4].setVisibility(View.GONE);
        wv[5].setVisibility(View.GONE);
        wv[6].setVisibility(View.GONE);
    }

    private void loadFlipAnimationForBackCard(final int position) {
        // Slides wv[position], the page being returned to, back to x = 0. It plays that slide
        // together with the left-flip set for the same slot, which turns wv[position] in and
        // wv[position+1] out.
        ObjectAnimator anim = ObjectAnimator.ofFloat(wv[position], "x", 0);
        final int webViewIncrement = position;
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the flip is done, every card except the new current page is hidden again.
                resetAllVisibility();
                wv[position].setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        backCardAnimation[webViewIncrement].play(anim);
        backCardAnimation[webViewIncrement].start();
    }

    private void loadFlipAnimationForFrontCard(final int position) {
        // position is already the new index, so the page being left is position - 1, which is also
        // the slot of its right-flip set. For example, moving from page 0 to page 1 uses slot 0
        // and slides wv[0] off to the right.
        final int webViewIncrement = position - 1;
        Log.d("animate", webViewIncrement + "");
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The target x is the display width in pixels, which places the old page just past the
        // right edge.
        ObjectAnimator anim = ObjectAnimator.ofFloat(wv[webViewIncrement], "x", width);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetAllVisibility();
                wv[position].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        frontCardAnimation[webViewIncrement].play(anim);
        frontCardAnimation[webViewIncrement].start();


    }


    private void loadAnimation() {


        Activity activity = getActivity();

        // Each animator is inflated separately because an animator targets a single view. For
        // count 3 the loop fills slots 0 and 1, one for each pair of neighbouring pages.
        final AnimatorSet[] flipCardRightIn = new AnimatorSet[count];
        final AnimatorSet[] flipCardRightOut = new AnimatorSet[count];
        for (int i = 0; i < count - 1; i++) {
            flipCardRightIn[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    R.animator.card_flip_right_in);
            flipCardRightOut[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    R.animator.card_flip_right_out);
            // Right flip: the next page turns in while the current one turns out.
            flipCardRightIn[i].setTarget(wv[i + 1]);
            flipCardRightOut[i].setTarget(wv[i]);

            this.frontCardAnimation[i] = new AnimatorSet();
            frontCardAnimation[i].playTogether(flipCardRightIn[i], flipCardRightOut[i]);

        }

        final AnimatorSet[] flipCardLeftIn = new AnimatorSet[count];
        final AnimatorSet[] flipCardLeftOut = new AnimatorSet[count];
        for (int i = 0; i < count - 1; i++) {
            flipCardLeftIn[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    R.animator.card_flip_left_in);
            flipCardLeftOut[i] = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                    R.animator.card_flip_left_out);

            // Left flip reverses the pair: page i turns back in while page i+1 turns out.
            flipCardLeftIn[i].setTarget(wv[i]);
            flipCardLeftOut[i].setTarget(wv[i + 1]);
            // Instance for each card - Backward
            this.backCardAnimation[i] = new AnimatorSet();
            backCardAnimation[i].playTogether(flipCardLeftIn[i], flipCardLeftOut[i]);
        }
    }

    private void loadFlipper() {
        // Every page gets its own listener, but all of them move the same static position, so a
        // swipe on any page moves on from the current index.
        for (int i = 0; i < count; i++) {
            OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener() {

                @Override
                public void onSwipeRight() {
                    // Cannot swipe back past the first page
                    if (position != 0) {
                        position--;
                        Log.d("count back", position + "");
                        loadFlipAnimationForBackCard(position);
                    }
                }

                @Override
                public void onSwipeLeft() {
                    // Stops at the last page; with count 3, position never goes beyond 2.
                    if (position != count - 1) {
                        position++;
                        Log.d("count front", position + "");
                        loadFlipAnimationForFrontCard(position);
                    }
                }

            };
            wv[i].setOnTouchListener(swipeTouchListener);
        }

    }

    // AD
    private void adBannerMethod(int position, View rootview) {
        // Shows the banner in the fragment layout's ad_banner container and loads it, but only on
        // the first page and only while it has not been closed.
        if (position == 0 && !adClosed) {
            adBannerLinearLayout = (LinearLayout) rootview.findViewById(R.id.ad_banner);
            adBannerLinearLayout.setVisibility(View.VISIBLE);
            final AdBanner adBanner = new AdBanner(getActivity());
            adBanner.setAdCloseBtnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing removes the banner and collapses its container; adClosed keeps it
                    // from being added again.
                    adClosed = true;
                    adBannerLinearLayout.removeView(adBanner);
                    adBannerLinearLayout.setVisibility(View.GONE);
                }
            });
            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    // A failed load is handled like a close, so no empty banner space remains.
                    adClosed = true;
                    adBannerLinearLayout.removeView(adBanner);
                    adBannerLinearLayout.setVisibility(View.GONE);
                }
            });
            adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
            if (BaseActivity.getDeviceLayoutType(getActivity()) == 0) {
                // The targeting value separates phone from tablet using the same layout-type test
                // that picks the URLs.
                adBanner.setCustomTargeting("std_flipboard", "phone");
            } else {
                adBanner.setCustomTargeting("std_flipboard", "tablet");
            }
            adBanner.setCloseable(true);
            adBannerLinearLayout.addView(adBanner);
            adBanner.loadAd();
        }
    }

}
