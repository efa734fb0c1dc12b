/* Stand-in for the maker's ad banner library: only the placement id that the app sets. */
package com.makeupstudio;

public class SmartAdBanner {
    public static String _APPNEXTBANNER;
}
