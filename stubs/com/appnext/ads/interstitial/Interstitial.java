/* Stand-in for the Appnext ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {
    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    /**
     * Offline, an ad never loads.
     */
    public void loadAd() {
    }

    /**
     * Always false here; Appnext returns true once an ad has loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
