package com.TalsaVel.LDC.utils;

import android.content.Context;

import com.TalsaVel.LDC.MyApplication;

/**
 * dp/sp to pixel conversion, rounded to the nearest pixel.
 */
public class HZDisplayUtil {

    /**
     * Uses the application context set in MyApplication.onCreate.
     */
    public static int dip2px(float dipValue) {
        return dip2px(MyApplication.context, dipValue);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
