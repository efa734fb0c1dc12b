/*
 * One entry in the filter list: the filter type number the item stands for and whether it is
 * currently highlighted.
 */
package com.lanvaria.sweetselfie.util;

public class EffectModel {
    private int filterType;
    private boolean bSelected = false;

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getFilterType() {
        return filterType;
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void setSelected(boolean selected) {
        bSelected = selected;
    }

}
