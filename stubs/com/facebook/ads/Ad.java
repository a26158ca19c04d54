// Stand-in for the ad SDK's Ad type (an ad service, not rebuilt here). See README.
package com.facebook.ads;

/**
 * Empty here, unlike the SDK's Ad, which declares destroy().
 */
public interface Ad {
}
