/*
 * Stand-in for the maker's GL renderer, which is not rebuilt: it keeps the settings handed to it
 * and never starts a GL renderer.
 */
package com.makeupstudio.display;

public abstract class BaseDisplay {
    protected int mFilterType = 0;
    protected int mBeautyLevel;
    protected int mAdjust;

    public void setFilter(int type) {
        mFilterType = type;
    }

    public int getFilter() {
        return mFilterType;
    }

    public void adjustFilter(int value, int type) {
        mAdjust = value;
    }

    public void setBeautyLevel(int level) {
        mBeautyLevel = level;
    }
}
