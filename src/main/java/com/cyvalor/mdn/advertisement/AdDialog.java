/*
 * Shows a native content ad in a full-window dialog that cannot be dismissed until a countdown
 * ends. The constructor builds and sizes the dialog, wires the close button and builds the
 * AdLoader. show() opens the dialog unless popups are deferred, then starts the load. onAdLoaded
 * opens the dialog if it is not already up and starts a one-second countdown; at zero, the
 * countdown reveals the close button and allows dismissal by back press or outside touch.
 * onAdFailedToLoad dismisses the dialog. Targeting and deferral must be set before show(), which
 * builds the request.
 */
package com.cyvalor.mdn.advertisement;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdDialog {
    private static final boolean USE_TEST_ADS = false;
    /**
     * The countdown's starting value in milliseconds. The first tick subtracts a second before
     * anything is displayed, so the visible count starts at 3.
     */
    private static final int adTimeoutMs = 4 * 1000;

    private final Activity mActivity;
    private final ViewGroup mAdContainer;
    private final ImageView mAdImg;
    private final View mAdLoadingMsg;
    private final NativeContentAdView mAdView;
    private final AdLoader mAdLoader;
    private final Dialog mPopupDialog;
    /**
     * When true, show() only starts the load, and the dialog first appears from onAdLoaded.
     */
    private boolean mDeferPopup = false;
    /**
     * Set to true by the countdown; until then, back presses are ignored.
     */
    private boolean isCloseable = false;
    private final PublisherAdRequest.Builder mAdRequestBuilder = new PublisherAdRequest.Builder();

    public AdDialog(Activity activity, String adUnitId) {
        mActivity = activity;
        View content = mActivity.getLayoutInflater().inflate(R.layout.advertisement_popup, null);
        mAdContainer = (ViewGroup) content.findViewById(R.id.ad_container);
        mAdImg = (ImageView) content.findViewById(R.id.ad_img);
        mAdLoadingMsg = content.findViewById(R.id.msg_ad_loading);
        mAdView = (NativeContentAdView) content.findViewById(R.id.ad_view);
        final TextView countdownText = (TextView) content.findViewById(R.id.msg_ad_timeout);
        final View adCloseBtn = content.findViewById(R.id.ad_close_btn);
        final View adMsg = content.findViewById(R.id.msg_ad_loading);
        final ViewGroup adContainer = (ViewGroup) content.findViewById(R.id.ad_container);

        // Back press only closes the dialog once the countdown has finished
        mPopupDialog = new Dialog(mActivity) {
            @Override
            public void onBackPressed() {
                if (isCloseable) {
                    cancel();
                }
            }
        };
        mPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mPopupDialog.setContentView(content);
        // Outside touches cannot dismiss the popup until the countdown turns this on at zero.
        mPopupDialog.setCanceledOnTouchOutside(false);

        Rect displayRectangle = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mPopupDialog.getWindow().getAttributes());
        // Width and height are copied from the activity's visible display frame, so the popup
        // fills the area the activity's window currently shows.
        lp.height = displayRectangle.height();
        lp.width = displayRectangle.width();
        mPopupDialog.getWindow().setAttributes(lp);

        adCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupDialog.dismiss();
            }
        });

        mAdLoader = new AdLoader.Builder(mActivity, adUnitId).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                AdDialog.this.displayContentAd(contentAd);
            }
        }).withAdListener(new AdListener() {
            // new Handler() binds to the Looper of the thread that constructs AdDialog. The
            // countdown touches views, so it expects AdDialog to be constructed on the UI thread.
            private Handler countdownHandler = new Handler();
            private Runnable countdownRunnable = new Runnable() {
                private long remainingMs = adTimeoutMs;
                final String format = mActivity.getString(R.string.ad_countdown_text);

                @Override
                public void run() {
                    // Traced from 4000: the ticks leave 3000, 2000 and 1000 and show 3, 2 and 1, a
                    // second apart. The fourth tick reaches 0, shows the close button, hides the
                    // countdown and stops reposting.
                    remainingMs -= 1000;
                    if (remainingMs <= 0) {
                        adCloseBtn.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                        isCloseable = true;
                        mPopupDialog.setCanceledOnTouchOutside(true);
                    } else {
                        // format is the ad_countdown_text resource, filled in with the whole
                        // seconds left.
                        countdownText.setText(String.format(format, remainingMs / 1000));
                        countdownHandler.postDelayed(this, 1000);
                    }
                }
            };

            @Override
            public void onAdLoaded() {
                if (!mPopupDialog.isShowing()) {
                    mPopupDialog.show();
                }
                adMsg.setVisibility(View.GONE);
                // A delay of 0 runs the first tick right away, so the count is visible as soon as
                // the ad is.
                countdownHandler.postDelayed(countdownRunnable, 0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only a popup already on screen needs dismissing. With deferral on, a failed load
                // never shows the popup at all.
                if (mPopupDialog.isShowing()) {
                    mPopupDialog.dismiss();
                }
            }
        })
                .build();
    }

    private void displayContentAd(NativeContentAd nca) {
        mAdView.setImageView(mAdImg);
        mAdImg.setImageDrawable(nca.getImages().get(0).getDrawable());
        mAdView.setNativeAd(nca);

        mAdLoadingMsg.setVisibility(View.GONE);
        mAdView.setVisibility(View.VISIBLE);
    }

    public void setCustomTargeting(String name, String value) {
        // Added to the shared builder, so only requests built afterwards, that is in show(), carry
        // it.
        mAdRequestBuilder.addCustomTargeting(name, value);
    }

    public void setDeferPopup(boolean value) {
        mDeferPopup = value;
    }

    public void show() {
        if (!mDeferPopup) {
            mPopupDialog.show();
        }

        // The load starts even when the popup is deferred; in that case the dialog waits for
        // onAdLoaded.
        mAdLoader.loadAd(mAdRequestBuilder.build());
    }
}
