/*
 * Shows the site-and-vehicle layout with only the header padding and title bar set up: back icon,
 * the site/vehicle title and a finish label in the selected bottom-text color. No action is set on
 * the title's right button, and no images are loaded or tapped here.
 */
package com.TalsaVel.LDC.content.mine.person;

import android.widget.FrameLayout;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_site_models)
public class SpaceVehicles extends BaseActivity {
    //头布局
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
        titleFragment.setTitle(R.string.site_car);
        titleFragment.setRightText(R.string.finish);
        titleFragment.setRightTextColor(R.color.bottom_text_color_select);
        titleFragment.caculate();
    }
}
