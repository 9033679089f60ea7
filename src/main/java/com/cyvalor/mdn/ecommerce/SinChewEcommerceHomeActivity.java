/*
 * Reuses the SinchewWebActivity screen, only supplying SinChewEcommerceHomeWebViewFragment as the
 * fragment it hosts.
 */
package com.cyvalor.mdn.ecommerce;

import android.support.v4.app.Fragment;

import com.cyvalor.mdn.sinchewweb.SinchewWebActivity;

public class SinChewEcommerceHomeActivity extends SinchewWebActivity {

    @Override
    protected Fragment createFragment() {
        return new SinChewEcommerceHomeWebViewFragment();
    }
}
