package com.TalsaVel.LDC.utils.wheelview.adapter;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
    /**
     * @return the number of items
     */
    int getItemsCount();

    /**
     * @return the text of the item at index, or null if there is none
     */
    String getItem(int index);
}
