/*
 * Settings menu whose five rows share one click listener that branches on the clicked view's id.
 * Changing the password requires user data to be present; otherwise a login prompt appears.
 * Feedback and About open their screens directly, and the version row only shows a toast. Logout
 * tears down the chat session, the stored login keys and the in-memory user data, then returns
 * RESULT_OK to the caller and closes.
 */
package com.TalsaVel.LDC.content.mine;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.mine.setting.AboutUs;
import com.TalsaVel.LDC.content.mine.setting.Feedback;
import com.TalsaVel.LDC.content.mine.setting.ModifyPassword;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZAppUtil;

import io.rong.imkit.RongIM;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class Setting extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @ViewInject(R.id.modify_password)
    private LinearLayout modifyPassword;

    @ViewInject(R.id.feedback)
    private LinearLayout feedback;

    @ViewInject(R.id.version)
    private LinearLayout version;

    @ViewInject(R.id.about_us)
    private LinearLayout aboutUs;

    @ViewInject(R.id.logout)
    private LinearLayout logout;

    private TitleFragment titleFragment;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        modifyPassword.setOnClickListener(clickListener);
        feedback.setOnClickListener(clickListener);
        version.setOnClickListener(clickListener);
        aboutUs.setOnClickListener(clickListener);
        logout.setOnClickListener(clickListener);
    }

    /**
     * Assigned as a field initializer during construction, so it already exists when initWidget
     * attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One Intent serves every branch; only the navigation cases give it a target class.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.modify_password:
                    // Null user data is treated as logged out.
                    if (UserInfoModel.getUserData() != null) {
                        intent.setClass(context, ModifyPassword.class);
                        startActivity(intent);
                    } else {
                        HZAppUtil.toLoginTips(context);
                    }
                    break;
                case R.id.version:
                    Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.feedback:
                    intent.setClass(context, Feedback.class);
                    startActivity(intent);
                    break;
                case R.id.about_us:
                    intent.setClass(context, AboutUs.class);
                    startActivity(intent);
                    break;
                case R.id.logout:
                    // The IM session is closed before the stored keys and the user data are
                    // cleared.
                    RongIM.getInstance().logout();
                    MyApplication.editor.remove("RMToken");
                    MyApplication.editor.remove("passwordLogin");
                    // Applies both removals in one commit.
                    MyApplication.editor.commit();
                    UserInfoModel.setData(null);
                    HZAppUtil.clearLoginInfo();
                    // Set before finish, so a caller that started this screen for a result
                    // receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.mine_item6);
        titleFragment.caculate();
    }

}
