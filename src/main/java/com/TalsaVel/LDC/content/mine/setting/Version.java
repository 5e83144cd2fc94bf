/*
 * Shows a static screen: init sets up the header padding and gives the title bar a back icon and a
 * title, and the layout supplies the rest.
 */
package com.TalsaVel.LDC.content.mine.setting;

import android.widget.FrameLayout;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_version)
public class Version extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;
    @Override
    public void init() {
        paddingHead(headFL,true);
        initTitle();
    }

    private void initTitle() {
        // The fragment is looked up by id from the layout, so the layout must declare
        // title_fragment or the calls below fail on null.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.setting_item2);
        titleFragment.caculate();
    }
}
