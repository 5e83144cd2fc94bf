/*
 * Single-method callback; each implementer decides what closing a dialog does.
 */
package com.TalsaVel.LDC.utils;

public interface DialogCallBack {
    void closeDialog();
}
