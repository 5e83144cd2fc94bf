package com.TalsaVel.LDC.utils.wheelview.adapter;

import java.util.List;

/**
 * Wheel items taken from a list of strings. The list is kept, not copied.
 */
public class ArrayWheelAdapter implements WheelAdapter {
    private List<String> items;

    public ArrayWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }
}
