package com.TalsaVel.LDC;

import com.TalsaVel.LDC.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

/**
 * Intro page 1 of 3 (StartActivity). The page only shows its layout.
 */
@ContentView(R.layout.fragment_start1)
public class StartFragment1 extends BaseFragment {

    @Override
    public void init() {

    }
}
