/*
 * Receives the picker's result: yyyy-MM-dd, plus HH:mm when time is shown.
 */
package com.TalsaVel.LDC.utils.wheelview;

/**
 * 时间选择回调接口
 */

public interface DateTimeSelect {
    void confirm(String dateTime);
}
