/*
 * Shows a screen with only a title bar: init pads the header frame, then finds the title fragment
 * and gives it a back icon and title text. No other views or actions are set up here.
 */
package com.TalsaVel.LDC.content.mine;

import android.widget.FrameLayout;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_share)
public class Share extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    private TitleFragment titleFragment;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.mine_item5);
        titleFragment.caculate();
    }
}
