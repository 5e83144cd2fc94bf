/*
 * Click callback a screen gives the title bar to replace a button's default handling.
 */
package com.TalsaVel.LDC.title;

import android.view.View;

public interface ButtonClickEvent {
    void onClick(View view);
}
