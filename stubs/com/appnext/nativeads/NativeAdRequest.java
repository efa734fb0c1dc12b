/* Stand-in for the Appnext ad SDK, which no registry here serves: no ad network, no ad ever fills. */
package com.appnext.nativeads;

public class NativeAdRequest {
    public enum CachingPolicy {STATIC_ONLY}

    public enum CreativeType {STATIC_ONLY}

    public NativeAdRequest setCachingPolicy(CachingPolicy policy) {
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType type) {
        return this;
    }
}
