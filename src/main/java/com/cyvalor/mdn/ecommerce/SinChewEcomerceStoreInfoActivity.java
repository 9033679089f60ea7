/*
 * Shows a store info web page whose address arrives as an intent extra. The activity reads the
 * extra, and the nested fragment carries it in its arguments bundle under the same key. The
 * inherited web fragment then loads it through getURL. Each resume turns off built-in zoom
 * controls and installs a fresh web view client.
 */
package com.cyvalor.mdn.ecommerce;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.cyvalor.mdn.sinchewweb.SinchewWebActivity;
import com.cyvalor.mdn.sinchewweb.SinchewWebFragment;

public class SinChewEcomerceStoreInfoActivity extends SinchewWebActivity {
    /**
     * This key names both the launching intent's extra and the fragment argument, so one constant
     * links the two hops.
     */
    public static String ECOMMERCE_STORE_INFO_URL = "store_info_url";

    @Override
    protected Fragment createFragment() {
        String url = getIntent().getStringExtra(ECOMMERCE_STORE_INFO_URL);

        return SinChewEcommerceInfoFragment.getInstance(url);
    }

    public static class SinChewEcommerceInfoFragment extends SinchewWebFragment {
        public static SinChewEcommerceInfoFragment getInstance(String infoURL) {
            SinChewEcommerceInfoFragment tempFragment = new SinChewEcommerceInfoFragment();
            Bundle infoBundle = new Bundle();
            infoBundle.putString(ECOMMERCE_STORE_INFO_URL, infoURL);
            // Keeping the URL in the arguments bundle rather than a field lets it survive the
            // system recreating the fragment.
            tempFragment.setArguments(infoBundle);
            return tempFragment;
        }

        @Override
        protected String getTitle() {
            return "";
        }

        @Override
        public void onResume() {
            super.onResume();
            getMainWebView().getSettings().setBuiltInZoomControls(false);
            reinitWebViewClient(new SinChewWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // This only defers to the base client, so links behave as in any other web
                    // fragment.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }

        @Override
        protected String getURL() {
            return getArguments().getString(ECOMMERCE_STORE_INFO_URL);
        }
    }
}
