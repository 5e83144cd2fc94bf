package com.TalsaVel.LDC.content;

import android.widget.FrameLayout;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The coach's teaching place, opened from CoachDetail's map row. CoachDetail passes no place or
 * coordinates and the app has no map component, so the screen shows the title and a notice.
 */
@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity {
    private TitleFragment titleFragment;
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @Override
    public void init() {
        paddingHead(headFL, true);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.teach_place);
        titleFragment.caculate();
    }
}
