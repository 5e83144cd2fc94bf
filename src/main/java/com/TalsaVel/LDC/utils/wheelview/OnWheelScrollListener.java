package com.TalsaVel.LDC.utils.wheelview;

import com.TalsaVel.LDC.utils.wheelview.view.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
     void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished, paired with onScrollingStarted.
     */
    void onScrollingFinished(WheelView wheel);
}
