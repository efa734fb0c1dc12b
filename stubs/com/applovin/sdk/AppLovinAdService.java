/* Stand-in for the AppLovin ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.applovin.sdk;

public class AppLovinAdService {
    /**
     * Offline, the request stays pending: neither callback is ever called.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
    }
}
