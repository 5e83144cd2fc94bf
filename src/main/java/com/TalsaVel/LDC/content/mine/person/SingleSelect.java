/*
 * Activity whose init does nothing, so it sets up no content itself.
 */
package com.TalsaVel.LDC.content.mine.person;

import com.TalsaVel.LDC.base.BaseActivity;

public class SingleSelect extends BaseActivity {

    @Override
    public void init() {

    }
}
