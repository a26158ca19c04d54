// Stand-in for the ad SDK's banner view (an ad service, not rebuilt here). See README.
// It is an empty view that serves no ad and takes no room.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero size here, and loadAd does nothing, unlike the SDK banner.
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public class AdViewLoadConfigBuilder {
        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            return this;
        }
    }
}
