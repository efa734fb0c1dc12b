/* Stand-in for the AppLovin ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener listener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.listener = listener;
    }

    /**
     * There is nothing to show offline; the ad is reported shown and closed at once.
     */
    public void showAndRender(AppLovinAd ad) {
        if (listener != null) {
            listener.adDisplayed(ad);
            listener.adHidden(ad);
        }
    }
}
