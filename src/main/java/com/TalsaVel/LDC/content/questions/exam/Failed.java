/*
 * An activity that, on init, only pads its header frame through the base class; its title fragment
 * field is left unset here.
 */
package com.TalsaVel.LDC.content.questions.exam;

import android.widget.FrameLayout;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ViewInject;

/**
 * 考试不及格页面
 */

public class Failed extends BaseActivity{
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;
    @Override
    public void init() {
        paddingHead(headFL,true);
    }
}
