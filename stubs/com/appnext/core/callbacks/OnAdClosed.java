/* Stand-in for the Appnext ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
