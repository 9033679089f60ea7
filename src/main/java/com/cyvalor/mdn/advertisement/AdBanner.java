/*
 * A RelativeLayout that inflates a native-ad layout into itself and fills it with a Google native
 * content ad. setAdUnitId builds the AdLoader: its content callback draws the ad, and its listener
 * forwards each event to whatever AdListener the caller has set. setCustomTargeting adds key/value
 * pairs to the request builder, and loadAd builds the request and starts loading. Callers must
 * call setAdUnitId before loadAd, because the loader exists only after that call. Targeting should
 * be added before loadAd, since the request is built there.
 */
package com.cyvalor.mdn.advertisement;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvalor.mdn.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdBanner extends RelativeLayout {
    private static final boolean USE_TEST_ADS = false;
    private final Context mContext;
    private final LayoutInflater mInflater;

    private AdLoader mAdLoader;
    private PublisherAdRequest.Builder mAdRequestBuilder;
    /**
     * One Bundle is reused across setCustomTargeting calls, so keys accumulate: two calls with
     * different keys send both pairs.
     */
    private final Bundle mNetworkExtras = new Bundle();

    private NativeContentAdView mAdView;

    private View mAdCloseBtn;
    private View mAdMsg;
    private ImageView mAdImg;

    private ViewGroup mAdContainer;

    private View mAdLoadingMsg;
    private android.view.View.OnClickListener mAdCloseBtnListener;
    private AdListener mAdListener;

    /**
     * Each call replaces the loader, while the request builder and the targeting already added are
     * kept.
     */
    public void setAdUnitId(String adUnitId) {
        // create AdLoader
        mAdLoader = new AdLoader.Builder(this.mContext, adUnitId)
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        AdBanner.this.displayContentAd(contentAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Each forwarder reads mAdListener when the event fires, so a listener set
                        // after setAdUnitId still receives events. With no listener set, the event
                        // is dropped.
                        if (mAdListener != null) {
                            mAdListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (mAdListener != null) {
                            mAdListener.onAdFailedToLoad(errorCode);
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        if (mAdListener != null) {
                            mAdListener.onAdLeftApplication();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        if (mAdListener != null) {
                            mAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (mAdListener != null) {
                            mAdListener.onAdOpened();
                        }
                    }
                })
                .build();
    }

    public void setCustomTargeting(String key, String value) {
        mNetworkExtras.putString(key, value);
        // The same Bundle is attached again on every call, and it carries every pair added so far.
        mAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, mNetworkExtras);
    }

    public void loadAd() {
        mAdLoader.loadAd(mAdRequestBuilder.build());
    }

    public void setCloseable(boolean isCloseable) {
        // GONE rather than INVISIBLE, so a hidden close button takes up no space in the layout.
        mAdCloseBtn.setVisibility(isCloseable ? View.VISIBLE : View.GONE);
    }

    public void setAdCloseBtnClickListener(android.view.View.OnClickListener clickListener) {
        mAdCloseBtnListener = clickListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public AdBanner(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public AdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }


    private void init() {
        mAdRequestBuilder = new PublisherAdRequest.Builder();

        // attachToRoot is true, so the returned view is this banner itself, and the lookups below
        // search its inflated children.
        View adBannerView = mInflater.inflate(R.layout.advert_native_banner, this, true);

        mAdCloseBtn = adBannerView.findViewById(R.id.ad_close_btn);
        mAdContainer = (ViewGroup) adBannerView.findViewById(R.id.ad_container);
        mAdImg = (ImageView) adBannerView.findViewById(R.id.ad_img);

        mAdLoadingMsg = adBannerView.findViewById(R.id.msg_ad_loading);
        mAdView = (NativeContentAdView) adBannerView.findViewById(R.id.ad_view);

        View msg_ad_loading = adBannerView.findViewById(R.id.msg_ad_loading);
        ViewGroup ad_container = (ViewGroup) adBannerView.findViewById(R.id.ad_container);

        // This fixed listener hands the click to mAdCloseBtnListener at click time, so the setter
        // works whether it is called before or after init. Clicks with no listener set do nothing.
        mAdCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdCloseBtnListener != null) {
                    mAdCloseBtnListener.onClick(v);
                }
            }
        });
    }

    // 建立廣告素材檢視畫面
    private void displayContentAd(NativeContentAd nca) {
        // The image view is registered with the ad view before setNativeAd so the SDK links the
        // image asset to it. Only the first image is used, so an ad with no images throws at
        // get(0).
        mAdView.setImageView(mAdImg);
        mAdImg.setImageDrawable(nca.getImages().get(0).getDrawable());
        mAdView.setNativeAd(nca);


        // The loading message is swapped for the ad view only once the content has arrived.
        mAdLoadingMsg.setVisibility(View.GONE);
        mAdView.setVisibility(View.VISIBLE);
    }
}
