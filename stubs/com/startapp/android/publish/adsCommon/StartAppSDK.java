/* Stand-in for the StartApp ad SDK, which no registry here serves: no ad network, no ad is ever ready. */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
