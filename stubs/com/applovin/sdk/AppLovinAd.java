/* Stand-in for the AppLovin ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.applovin.sdk;

public interface AppLovinAd {
}
