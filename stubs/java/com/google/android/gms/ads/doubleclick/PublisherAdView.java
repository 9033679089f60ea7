// Stand-in for the Google Mobile Ads SDK's PublisherAdView: no network, a load shows a plain placeholder of the ad size.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private static final String TAG = "PublisherAdView";

    private AdSize[] mAdSizes;
    private String mAdUnitId;
    private AdListener mAdListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId + " " + request);
        // No request is made: a grey "Ad" placeholder sized by the first ad size replaces the
        // content and onAdLoaded always follows, where the real view fetches a creative and may
        // report onAdFailedToLoad.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView placeholder = new TextView(getContext());
                placeholder.setBackgroundColor(Color.rgb(0x60, 0x7D, 0x8B));
                placeholder.setTextColor(Color.WHITE);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setText("Ad");
                int width = LayoutParams.MATCH_PARENT;
                int height = LayoutParams.MATCH_PARENT;
                if (mAdSizes != null && mAdSizes.length > 0) {
                    width = dp(mAdSizes[0].getWidth());
                    height = dp(mAdSizes[0].getHeight());
                }
                addView(placeholder, new LayoutParams(width, height, Gravity.CENTER));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
