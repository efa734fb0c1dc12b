/* Stand-in for the AppLovin ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
