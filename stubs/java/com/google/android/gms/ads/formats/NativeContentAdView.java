// Stand-in for the Google Mobile Ads SDK's NativeContentAdView: the frame that holds a content ad's views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View imageView) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
