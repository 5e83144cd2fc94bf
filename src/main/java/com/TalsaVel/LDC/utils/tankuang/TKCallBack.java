/*
 * Receives the zero-based row position tapped in the TKUtils list dialog.
 */
package com.TalsaVel.LDC.utils.tankuang;

public interface TKCallBack {
    void itemSelct(int position);
}
