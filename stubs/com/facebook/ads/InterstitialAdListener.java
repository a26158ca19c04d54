// Stand-in for the ad SDK's InterstitialAdListener (an ad service, not rebuilt here). See README.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
