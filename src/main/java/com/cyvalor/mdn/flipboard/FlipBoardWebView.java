/*
 * Presents a set of web pages as a page-flipping book using FlipViewController, with one inflated
 * page layout per URL: seven paths for phones and five for tablets. createFlipView builds every
 * page up front into flipViewContainer, each with a page counter, a refresh button and a
 * FlipWebView that loads the base URL plus the path and the orientation. WebViewArrayAdapter then
 * hands those same views to the flip controller by index. The refresh buttons and the offline view
 * send a FLIP_WEBVIEW_REFRESH broadcast; the receiver, registered between onResume and onPause,
 * answers it by reloading every page. Links that match a page path flip the book to that page, and
 * all other links open in WebViewActivity.
 */
package com.cyvalor.mdn.flipboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Locale;

public class FlipBoardWebView extends Fragment {

    /**
     * Created in onCreateView with a second argument chosen by layout type, and returned as the
     * fragment's view.
     */
    FlipViewController flipView;

    /**
     * Page roots in the same order as currentURL, so index i of this list and index i of
     * currentURL describe the same page.
     */
    ArrayList<View> flipViewContainer;

    private String[] URL_TABLET;
    private String[] URL_PHONE;
    /**
     * Action of the broadcast that reloads all pages. The refresh buttons and the offline view
     * send it, and it is received only while the fragment is resumed.
     */
    private final String FLIP_WEBVIEW_REFRESH = "refreshFlipWebView";

    URLHelp urlHelp;

    /**
     * One-based page number shown in the page counter; the third URL shows 3.
     */
    Integer pageIndex;

    private LinearLayout adBannerLinearLayout;

    boolean adClosed = false;

    /**
     * Reloads each page from currentURL with the current orientation and removes any offline
     * overlay from its WebView. It does nothing before createFlipView has filled
     * flipViewContainer.
     */
    private BroadcastReceiver refreshWebViewBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (flipViewContainer != null) {
                for (int i = 0; i < flipViewContainer.size(); i++) {
                    FlipWebView mainWebView = (FlipWebView) flipViewContainer.get(i)
                            .findViewById(R.id.flipboard_main_webview);
                    // Be custom base on orientation.
                    String orientation;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        orientation = "landscape";
                    } else {
                        orientation = "portrait";
                    }
                    // Index i works for both lists because createFlipView fills flipViewContainer
                    // in currentURL order.
                    mainWebView.loadUrl(urlHelp.getBaseURL() + currentURL[i] + "?orientation=" + orientation);

                    // Remove no internet error.
                    for (int j = 0; j < mainWebView.getChildCount(); j++) {
                        // onReceivedError adds the offline overlay as a child of the WebView, so
                        // removing it uncovers the reloaded page.
                        if (mainWebView.getChildAt(j).getId() == R.id.no_internet_layout) {
                            mainWebView.removeView(mainWebView.getChildAt(j));
                        }
                    }
                }
            }
        }
    };

    private String[] currentURL;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        URL_TABLET = new String[]{getResources().getString(R.string.flipboard_t_home),
                getResources().getString(R.string.flipboard_t_eatdrink_1),
                getResources().getString(R.string.flipboard_t_eatdrink_2),
                getResources().getString(R.string.flipboard_t_visit_1),
                getResources().getString(R.string.flipboard_t_visit_2)
        };

        URL_PHONE = new String[]{getResources().getString(R.string.flipboard_m_home),
                getResources().getString(R.string.flipboard_m_eatdrink_1),
                getResources().getString(R.string.flipboard_m_eatdrink_2),
                getResources().getString(R.string.flipboard_m_eatdrink_3),
                getResources().getString(R.string.flipboard_m_visit_1),
                getResources().getString(R.string.flipboard_m_visit_2),
                getResources().getString(R.string.flipboard_m_visit_3)
        };


        // Layout type 0 is the phone case, matching the URL choice in createFlipView.
        switch (BaseActivity.getDeviceLayoutType(getActivity())) {
            case 0:
                flipView = new FlipViewController(inflater.getContext(), 0);
                break;
            default:
                flipView = new FlipViewController(inflater.getContext(), 1);
                break;

        }

        // Must run before setAdapter and the analytics call below, since both read
        // flipViewContainer.
        createFlipView();
        flipView.setAdapter(new WebViewArrayAdapter(getActivity()));
        // Set Currently Viewing Page
        AppUtlity.analyticsScreenName(getActivity().getApplication(), getString
                (R.string.analytics_flipboard) + "_" + flipViewContainer.get(0).getId() + "");
        Log.v("Analytics  .... ", "Flipboard Screen Article");

        return flipView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Registered here and unregistered in onPause, so each registration has a matching
        // unregistration and only a resumed fragment receives refresh broadcasts.
        getActivity().registerReceiver(refreshWebViewBroadcastReceiver, new IntentFilter
                (FLIP_WEBVIEW_REFRESH));

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(refreshWebViewBroadcastReceiver);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private ArrayList<View> createFlipView() {
        // Same layout-type test as in onCreateView, so the URL set matches the flip controller's
        // mode.
        switch (BaseActivity.getDeviceLayoutType(getActivity())) {
            case 0:
                currentURL = URL_PHONE;
                break;
            default:
                currentURL = URL_TABLET;
                break;
        }
        flipViewContainer = new ArrayList<>();
        urlHelp = new URLHelp(getActivity());
        for (int i = 0; i < currentURL.length; i++) {
            // Final copy of i, so the listeners below report the page they belong to.
            final int position = i;
            pageIndex = i + 1;
            // Each page gets its own inflated layout. Its counter is filled with pageIndex and the
            // page total, so the second phone page gets 2 and 7. The English locale keeps the
            // formatted text the same whatever the device locale is.
            View rootivew = View.inflate(getActivity(), R.layout.flipboard_webview_main_layout, null);

            /** Page count */
            Locale locale = new Locale("en");
            ((TextView) rootivew.findViewById(R.id.flipboard_main_pageIndex)).setText(String.format(locale,
                    getString(R.string.flipboard_page_count), pageIndex, currentURL.length));

            // Wires this page's refresh button to the broadcast that reloads every page.
            initalButton(rootivew);
            final FlipWebView mainWebView = (FlipWebView) rootivew.findViewById(R.id.flipboard_main_webview);

            // Be custom base on orientation.
            String orientation;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = "landscape";
            } else {
                orientation = "portrait";
            }
            // The URL is base + path + "?orientation=landscape" or "?orientation=portrait",
            // decided when the page is built; the refresh broadcast reads the orientation again.
            mainWebView.loadUrl(urlHelp.getBaseURL() + currentURL[i] + "?orientation=" + orientation);
            Log.i("Base URL Flipboard Web", urlHelp.getBaseURL());

            mainWebView.getSettings().setJavaScriptEnabled(true);
            mainWebView.setVerticalScrollBarEnabled(false);

            // A request to show a custom view is not displayed here; instead the current page URL
            // opens in WebViewActivity with sharing enabled.
            mainWebView.setWebChromeClient(new WebChromeClient() {
                // Open the page in WebViewActivity instead of showing the custom view.
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("urlToOpen", mainWebView.getUrl());
                    intent.putExtra("newsTag", "1");
                    intent.putExtra("enableShare", true);
                    getActivity().startActivity(intent);
                }
            });
            mainWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Builds a new offline view on each error; its refresh button reloads every
                    // page through the same broadcast.
                    final View noInternet = View.inflate(getActivity(), R.layout.no_internet_view, null);
                    final Button button = (Button) noInternet.findViewById(R.id.refresh_button_new);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().sendBroadcast(new Intent(FLIP_WEBVIEW_REFRESH));
                        }
                    });

                    // Adds the overlay and loads the local fail.html page only when the WebView
                    // has no child with the overlay's id yet, so repeated errors do not stack
                    // overlays.
                    if (view.findViewById(noInternet.getId()) == null) {
                        view.loadUrl("file:///android_asset/fail.html");
                        view.addView(noInternet);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String sptURL;
                    // Finds the first page path contained in the clicked URL, by substring match
                    // in array order, and shows that page: autoFlip on phones, setSelection on
                    // tablets. The index i is the page index because the arrays are in
                    // flipViewContainer order.
                    switch (BaseActivity.getDeviceLayoutType(getActivity())) {
                        case 0:
                            for (int i = 0; i < URL_PHONE.length; i++) {
                                sptURL = URL_PHONE[i];

                                if (url.contains(sptURL)) {
                                    flipView.autoFlip(i);
                                    return true;
                                }
                            }
                            break;
                        default:
                            for (int i = 0; i < URL_TABLET.length; i++) {
                                sptURL = URL_TABLET[i];

                                if (url.contains(sptURL)) {
                                    flipView.setSelection(i);
                                    return true;
                                }
                            }
                            break;
                    }

                    // Links outside the flipboard pages open in WebViewActivity.
                    AppUtlity.analyticsScreenName(getActivity().getApplication(), getString
                            (R.string.analytics_flipboard) + "_" + url);
                    Log.v("Analytics  .... ", "Flipboard screen " + url);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("urlToOpen", url);
                    intent.putExtra("enableShare", true);
                    getActivity().startActivity(intent);
                    // Returning true after starting the activity keeps the link from loading
                    // inside the flip page.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.v("finish loading page", position + "");
                    // Asks the flip controller to refresh this page once its content has loaded.
                    // position is the zero-based page index, also used in the analytics screen
                    // name.
                    flipView.refreshPage(position);
                    // Set Currently Viewing Page
                    AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string
                            .analytics_flipboard) + "_" + position);
                    Log.v("Analytics  .... ", "Flipboard Screen Page Index_" + position);
                }
            });

            // Only the page at index 0 receives a banner; adBannerMethod checks this.
            adBannerMethod(position, rootivew);
            flipViewContainer.add(rootivew);
        }
        return flipViewContainer;
    }

    private void initalButton(View rootivew) {
        ImageView refreshImageButton = (ImageView) rootivew.findViewById(R.id.flipboard_refresh_button);
        refreshImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent(FLIP_WEBVIEW_REFRESH));
            }
        });
    }

    private void adBannerMethod(int position, View rootview) {
        // Adds a closeable banner to the first page's ad_banner container while adClosed is false;
        // closing it or a failed load removes it and hides the container.
        if (position == 0 && !adClosed) {
            adBannerLinearLayout = (LinearLayout) rootview.findViewById(R.id.ad_banner);
            adBannerLinearLayout.setVisibility(View.VISIBLE);
            final AdBanner adBanner = new AdBanner(getActivity());
            adBanner.setAdCloseBtnClickListener(new
                                                        View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                adClosed = true;
                                                                adBannerLinearLayout.removeView(adBanner);
                                                                adBannerLinearLayout.setVisibility(View.GONE);
                                                            }
                                                        });

            adBanner.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    // A failed load is handled like a close, so the first page keeps no empty
                    // banner area.
                    adClosed = true;
                    adBannerLinearLayout.removeView(adBanner);
                    adBannerLinearLayout.setVisibility(View.GONE);
                }
            });
            adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
            if (BaseActivity.getDeviceLayoutType(getActivity()) == 0) {
                // Targeting key "flipboard" with phone or tablet, decided by the same layout-type
                // test used elsewhere.
                adBanner.setCustomTargeting("flipboard", "phone");
            } else {
                adBanner.setCustomTargeting("flipboard", "tablet");
            }
            adBanner.setCloseable(true);
            adBannerLinearLayout.addView(adBanner);
            adBanner.loadAd();
        }
    }

    /**
     * Holds no items of its own; the count and the views come straight from flipViewContainer, so
     * each position always returns the same prebuilt view and convertView is not used.
     */
    public class WebViewArrayAdapter extends ArrayAdapter<WebView> {
        public WebViewArrayAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            return flipViewContainer.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Asks the flip controller to refresh the page before the requested one, then returns
            // the prebuilt page.
            flipView.refreshPage(position - 1);
            return flipViewContainer.get(position);
        }
    }

    /**
     * Static nested class, so the layout inflater can create it from the page layout through its
     * (Context, AttributeSet) constructor. The code casts flipboard_main_webview to this type, so
     * the layout must declare it.
     */
    public static class FlipWebView extends WebView {
        private int position;

        public FlipWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
            Log.v("FlipWebView", String.valueOf(1));
            // 0x000000 is an ARGB value with zero alpha, so the WebView background is transparent.
            setBackgroundColor(0x000000);

        }

        public FlipWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            Log.v("FlipWebView", String.valueOf(2));
        }

        public FlipWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
            super(context, attrs, defStyle, privateBrowsing);
            Log.v("FlipWebView", String.valueOf(3));
        }

        private void initWebView(String url) {
            loadUrl(url);

        }
    }


}
