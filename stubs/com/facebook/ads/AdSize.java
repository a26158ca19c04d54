// Stand-in for the ad SDK's AdSize (an ad service, not rebuilt here). See README.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
