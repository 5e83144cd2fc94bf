package com.TalsaVel.LDC.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner carousel's pager (BannerFragment); it uses the plain ViewPager behaviour.
 */
public class HalfViewPager extends ViewPager {

    public HalfViewPager(Context context) {
        super(context);
    }

    public HalfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
