/* Stand-in for the AppLovin ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    /**
     * No ad ever loads offline, so there is never one to show.
     */
    public void showAndRender(AppLovinAd ad) {
    }
}
