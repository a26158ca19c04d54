// Stand-in for the ad SDK's InterstitialAd (an ad service, not rebuilt here). See README.
// It serves no ad: isAdLoaded() stays false, so no screen shows one.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialLoadAdConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadAdConfigBuilder();
    }

    /**
     * Fetches nothing and calls no listener, unlike the SDK.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
    }

    /**
     * Always false here; the SDK reports true once an ad loads.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public class InterstitialLoadAdConfig {
    }

    public class InterstitialLoadAdConfigBuilder {
        public InterstitialLoadAdConfigBuilder withAdListener(InterstitialAdListener listener) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig();
        }
    }
}
