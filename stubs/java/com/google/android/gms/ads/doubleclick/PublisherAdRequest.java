// Stand-in for the Google Mobile Ads SDK's PublisherAdRequest: holds the targeting of one ad request.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest {

    private final Map<String, Bundle> mNetworkExtras;
    private final Bundle mCustomTargeting;

    private PublisherAdRequest(Builder builder) {
        mNetworkExtras = new LinkedHashMap<>(builder.mNetworkExtras);
        mCustomTargeting = new Bundle(builder.mCustomTargeting);
    }

    @Override
    public String toString() {
        return "PublisherAdRequest{extras=" + mNetworkExtras + ", targeting=" + mCustomTargeting + "}";
    }

    public static final class Builder {
        private final Map<String, Bundle> mNetworkExtras = new LinkedHashMap<>();
        private final Bundle mCustomTargeting = new Bundle();

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mNetworkExtras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
