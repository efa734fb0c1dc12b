/* Stand-in for the AppLovin ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
