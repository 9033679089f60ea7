// Stand-in for the Google Mobile Ads SDK's NativeContentAd: one content ad whose only image is a plain solid placeholder.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

public class NativeContentAd extends NativeAd {

    private final List<NativeAd.Image> mImages = new ArrayList<>();

    /**
     * Builds one solid 320 by 100 dp placeholder image; the real ad's images come from the ad
     * server.
     */
    public NativeContentAd(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.rgb(0x60, 0x7D, 0x8B));
        drawable.setSize((int) (320 * density), (int) (100 * density));
        mImages.add(new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        });
    }

    public List<NativeAd.Image> getImages() {
        return mImages;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
