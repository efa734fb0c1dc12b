package com.lanvaria.sweetselfie.util;

/**
 * Callback for an item select action.
 *
 */
public interface OnItemSelectedListener<T> {

    /**
     * Called with the chosen item and its position in the list.
     */
    void onItemClick(T data, int position);

}
