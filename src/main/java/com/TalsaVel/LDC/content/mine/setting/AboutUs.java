/*
 * Shows an about screen. On init it sets up the header padding and the title bar, then fills the
 * version view with the app's version name plus a suffix, or with a fixed failure text when the
 * lookup throws.
 */
package com.TalsaVel.LDC.content.mine.setting;

import android.content.pm.PackageManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZAppUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUs extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;
    @ViewInject(R.id.version)
    private TextView version;
    @Override
    public void init() {
        paddingHead(headFL,true);
        initTitle();
        // getVersionName can throw NameNotFoundException; the catch puts in a fallback message so
        // the view still gets text.
        try {
            HZAppUtil.setTextTV(version,HZAppUtil.getVersionName(context) + " 版本");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            HZAppUtil.setTextTV(version,"版本获取失败");
        }
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.setting_item4);
        titleFragment.caculate();
    }
}
