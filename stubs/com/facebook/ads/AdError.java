// Stand-in for the ad SDK's AdError (an ad service, not rebuilt here). See README.
package com.facebook.ads;

public class AdError {
    public String getErrorMessage() {
        // Fixed text, unlike the SDK, which returns each error's own message.
        return "no ad is served by the stand-in";
    }
}
