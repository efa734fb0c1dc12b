/* Stand-in for the Appnext ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.appnext.nativeads;

import com.appnext.core.AppnextError;

public class NativeAdListener {
    public void onAdLoaded(NativeAd nativeAd) {
    }

    public void onError(NativeAd nativeAd, AppnextError error) {
    }
}
