/*
 * Receives the city from a location fix, or a failure signal.
 */
package com.TalsaVel.LDC.utils;

public interface LocationCallBack {
    public void setAddress(String city);
    public void onFail();
}
