/*
 * Crops image bytes to a rectangle through the native tsutils library; tsCropusebytes truncates
 * the RectF edges to ints and passes int 0 to pick the overload that returns bytes.
 */
package com.cydelor.engine;

import android.graphics.RectF;

public class CropUtil {
    static {
        System.loadLibrary("tsutils");
    }

    public byte[] tsCropusebytes(byte[] bytes, RectF rectF) {
        return cropusebytes(bytes, (int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom, 0);
    }

    private static native boolean cropusebytes(
            byte[] jpeg, int left, int top, int right, int bottom, String outputpath);

    private static native byte[] cropusebytes(
            byte[] jpeg, int left, int top, int right, int bottom, int inputPath);
}
