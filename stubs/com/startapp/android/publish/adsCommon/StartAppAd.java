/* Stand-in for the StartApp ad SDK, which no registry here serves: no ad network, no ad is ever ready. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode {REWARDED_VIDEO}

    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void loadAd(AdMode mode) {
    }

    /**
     * Always false here, unlike StartApp once an ad loads.
     */
    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
