// Stand-in for the Google Mobile Ads SDK's AdLoader: no network, each load hands over one placeholder content ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private static final String TAG = "AdLoader";

    private final Context mContext;
    private final String mAdUnitId;
    private final NativeContentAd.OnContentAdLoadedListener mContentAdListener;
    private final AdListener mAdListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AdLoader(Builder builder) {
        mContext = builder.mContext;
        mAdUnitId = builder.mAdUnitId;
        mContentAdListener = builder.mContentAdListener;
        mAdListener = builder.mAdListener;
    }

    /**
     * The ad is delivered on the main thread after the call returns: first to the content ad
     * listener, then onAdLoaded to the ad listener.
     */
    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId + " " + request);
        // Always succeeds with a placeholder and touches no network; the real loader fetches an ad
        // and may call onAdFailedToLoad instead.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContentAdListener != null) {
                    mContentAdListener.onContentAdLoaded(new NativeContentAd(mContext));
                }
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private NativeContentAd.OnContentAdLoadedListener mContentAdListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
