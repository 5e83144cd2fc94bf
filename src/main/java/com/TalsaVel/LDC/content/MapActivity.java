package com.TalsaVel.LDC.content;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The coach's teaching place, opened from CoachDetail's map row with the "address", "lng" and
 * "lat" extras. The app has no map component, so the place shows as its address and coordinates.
 */
@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity {
    private TitleFragment titleFragment;
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.coordinate)
    private TextView coordinate;

    @Override
    public void init() {
        paddingHead(headFL, true);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.teach_place);
        titleFragment.caculate();
        address.setText(getIntent().getStringExtra("address"));
        coordinate.setText("经度：" + getIntent().getDoubleExtra("lng", 0) + "  纬度：" + getIntent().getDoubleExtra("lat", 0));
    }
}
