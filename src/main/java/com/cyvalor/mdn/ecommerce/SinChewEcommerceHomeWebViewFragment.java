/*
 * Hosts the store home page at a fixed address and turns every link tapped there into a launch of
 * the store info activity. It also replaces the inherited title bar with the shop's own layout.
 */
package com.cyvalor.mdn.ecommerce;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.sinchewweb.SinchewWebFragment;

public class SinChewEcommerceHomeWebViewFragment extends SinchewWebFragment {

    @Override
    public void onResume() {
        super.onResume();
        reinitWebViewClient(new SinChewWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in the store info screen
                Intent  i = new Intent(getActivity(), SinChewEcomerceStoreInfoActivity.class);
                i.putExtra(SinChewEcomerceStoreInfoActivity.ECOMMERCE_STORE_INFO_URL, url);
                startActivity(i);
                // Returning true tells the WebView not to load the URL itself, so the home page
                // stays put behind the new screen.
                return true;
            }
        });
    }

    @Override
    protected void initTitleBar(RelativeLayout titleBarLayout) {
        titleBarLayout.removeAllViews();
        View layout = View.inflate(getActivity(), R.layout.ecommerce_title_bar_layout, null);
        titleBarLayout.addView(layout);
        // 0xFFFFFFFF is fully opaque white in ARGB.
        titleBarLayout.setBackgroundColor(0xFFFFFFFF);

    }

    @Override
    protected String getURL() {
        return "http://shop.example/epaper/ecom/home.php";
    }
}
