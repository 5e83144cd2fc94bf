package com.TalsaVel.LDC;

import com.TalsaVel.LDC.base.BaseFragment;

import org.xutils.view.annotation.ContentView;

/**
 * Intro page 2 of 3 (StartActivity). The page only shows its layout.
 */
@ContentView(R.layout.fragment_start2)
public class StartFragment2 extends BaseFragment {

    @Override
    public void init() {

    }
}
