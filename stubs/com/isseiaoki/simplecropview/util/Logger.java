/* Small replacement for the SimpleCropView library, which no registry here serves. */
package com.isseiaoki.simplecropview.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "SimpleCropView";

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
