/*
 * Lets the user type a comment on a coach and post it, along with the booking order id and coach
 * id taken from the starting intent. The submit click checks for text and shows the progress
 * dialog before commentCoach, and the all() callback dismisses it. A success response returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.TalsaVel.LDC.content.mine;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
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
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

import okhttp3.FormBody;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_comment)
public class OrderComment extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.submit)
    private TextView submit;
    private TitleFragment titleFragment;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();

    }

    private void initWidget() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input never reaches the network. A toast asks for content instead.
                if (!TextUtils.isEmpty(content.getText())) {
                    // The dialog is shown before the request starts and is dismissed only in all()
                    // below.
                    dialog.show();
                    commentCoach();
                }else {
                    Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //评论教练
    private void commentCoach() {
        String url = "/coach/comment/add";

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", UserInfoModel.getUserData().userId);
        builder.add("token", UserInfoModel.getUserData().token);
        // Concatenating with "" sends a missing extra as the text "null" instead of failing.
        builder.add("bookingOrderId", "" +getIntent().getStringExtra("bookingOrderId"));
        builder.add("coachId", "" +getIntent().getStringExtra("coachId"));
        builder.add("content", "" +content.getText().toString());

        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("OrderComment", str);
                try {
                    Gson gson = new Gson();
                    StatusBean bean = gson.fromJson(str, StatusBean.class);
                    // Code 0 means the comment was accepted. Any other code goes to errorOpera,
                    // and the screen stays open with the text kept, so the user can retry.
                    if (bean.code == 0) {
                        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                // The dialog is dismissed in all(), after the base handling runs, so it also
                // closes when the response holds an error.
                dialog.dismiss();
            }
        });
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        // The title bar uses the order_detail string and a back icon.
        titleFragment.setTitle(R.string.order_detail);
        titleFragment.caculate();
    }
}
