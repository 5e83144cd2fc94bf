/*
 * Collects a free-text opinion and posts it, with client details, to the feedback endpoint. init
 * prepares the header and title, then wires the submit button. A click with an empty opinion only
 * shows a toast; otherwise submit builds a form and posts it through OkHttpUtils. A response with
 * code 0 shows a success toast and closes the screen, and other codes go to
 * OkHttpUtils.errorOpera.
 */
package com.TalsaVel.LDC.content.mine.setting;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

import okhttp3.FormBody;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class Feedback extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    private TitleFragment titleFragment;

    @ViewInject(R.id.opinion)
    private EditText opinion;
    @ViewInject(R.id.submit)
    private TextView submit;
    @Override
    public void init() {
        paddingHead(headFL,true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty checks only for zero length, so text made only of spaces still reaches
                // submit().
                if(TextUtils.isEmpty(opinion.getText())){
                    Toast.makeText(context, "请输入建议后提交", Toast.LENGTH_SHORT).show();
                }else{
                    submit();
                }
            }
        });
    }

    private void submit() {
        String url = "/common/feedback";
        FormBody.Builder builder = new FormBody.Builder();
        // userId is added only when user data exists, so a post with no logged-in user carries no
        // userId field.
        if(UserInfoModel.getUserData() != null){
            builder.add("userId",UserInfoModel.getUserData().userId);
        }
        // If the version name lookup throws, clientVersion is left out and the post still goes
        // ahead.
        try {
            builder.add("clientVersion", HZAppUtil.getVersionName(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.add("apiVersion",HZAppUtil.getApiVersion()+"");
        builder.add("clientOsVersion",HZAppUtil.getOSVersion());
        builder.add("opinion",opinion.getText().toString());
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                // Any exception while parsing or handling the response ends in the generic
                // data-error toast, including a null bean from an empty body.
                try {
                    Gson gson = new Gson();
                    StatusBean bean = gson.fromJson(response,StatusBean.class);
                    // finish() runs only on code 0, so on an error code the typed opinion stays
                    // for another try.
                    if(bean.code == 0){
                        Toast.makeText(context, R.string.submit_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        OkHttpUtils.errorOpera(context,bean.code,bean.message);
                    }
                }catch (Exception e){
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.setting_item2);
        titleFragment.caculate();
    }
}
