/*
 * Password-reset screen where the user enters a phone number, requests an SMS code, and submits
 * the code with a new password typed twice. The code request encrypts the phone number with AES.
 * On success it starts a one-second Handler countdown that keeps the request button disabled until
 * it ends, and a failed request re-enables the button at once. The reset request sends the phone
 * number, the AES-encrypted password and the code; on success it stores the encrypted password in
 * shared preferences under "passwordLogin". onDestroy clears pending countdown messages so no tick
 * runs after the screen is gone.
 */
package com.TalsaVel.LDC.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_password)
public class ForgetPassword extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    private TitleFragment titleFragment;

    @ViewInject(R.id.phone_number)
    private EditText phoneNumber;
    @ViewInject(R.id.sms_code)
    private EditText smsCode;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.password2)
    private EditText password2;
    @ViewInject(R.id.confirm)
    private Button confirm;
    @ViewInject(R.id.get_sms_code)
    private TextView getSmsCode;

    /**
     * Seconds left in the countdown; handleMessage decrements it each tick and resets it to 60
     * when the countdown ends.
     */
    private int time = 60;

    @Override
    public void init() {
        paddingHead(headFL,true);


        initTitle();
        initWidget();
    }

    private void initWidget() {
        getSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number is accepted only when it has exactly 11 characters; digits are not
                // checked. The button is disabled before the request, so repeated taps do not send
                // duplicate requests.
                if (!TextUtils.isEmpty(phoneNumber.getText())) {
                    if (phoneNumber.getText().toString().length() == 11){
                        getSmsCode.setEnabled(false);
                        getSMSCode();
                    }else {
                        HZAppUtil.toast(context,R.string.mobile_fomat_fail_tips);
                    }
                }else {
                    HZAppUtil.toast(context,R.string.mobile_null_tips);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: phone, code, password, then
                // whether the two password fields match. Only the first password must be
                // non-empty; an empty second one fails the equality check.
                if (TextUtils.isEmpty(phoneNumber.getText())) {
                    HZAppUtil.toast(context, R.string.mobile_null_tips);
                } else if (TextUtils.isEmpty(smsCode.getText())) {
                    HZAppUtil.toast(context,R.string.sms_code_null_tips);
                } else if (TextUtils.isEmpty(password.getText())) {
                    HZAppUtil.toast(context,R.string.password_null_tips);
                } else if (!TextUtils.equals(password.getText(), password2.getText())) {
                    HZAppUtil.toast(context,R.string.password_no_same);
                } else {
                    dialog.show();
                    confirm();
                }
            }
        });
    }

    /**
     * Each message is one tick. From 60, the first tick shows "59s". The tick that shows "0s"
     * still schedules another, and that next one drops time to -1, restores the label, re-enables
     * the button and resets time to 60, so the button stays disabled for about 60 seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time--;
            getSmsCode.setText(time + "s");
            if (time >= 0) {
                getSmsCode.setText(time + "s");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                getSmsCode.setText(R.string.get_sms_code);
                getSmsCode.setEnabled(true);
                time = 60;
            }
        }
    };

    //获取验证码
    private void getSMSCode(){
        String url = "/captcha/phone";
        FormBody.Builder builder= new FormBody.Builder();
        //基本信息
        builder.add("type", "101");
        //本类接口
        String phoneNumberAES = "";
        // If encryption throws, the trace is printed and the initial value of phoneNumberAES is
        // sent as phoneNum.
        try {
            phoneNumberAES = AES.getInstance().encrypt(phoneNumber.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("phoneNum", phoneNumberAES);
        Log.d("Regedit",phoneNumberAES);
        // onSuccess starts the countdown without parsing the reply body; only onFail re-enables
        // the button.
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String result) {
                //开始倒计时
                startTime();
            }

            @Override
            public void onFail(Request request, IOException e) {
                super.onFail(request, e);
                //允许重新获取验证码
                getSmsCode.setEnabled(true);
            }
        });
    }

    private void startTime() {
        // Sends the first tick with no delay; each later tick is scheduled one second after the
        // previous one.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick, since a delayed message would otherwise run handleMessage
        // and touch views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void confirm() {

        String url = "/user/password/reset";
        FormBody.Builder builder = new FormBody.Builder();
        // The phone number goes as typed here, while the SMS code request above sends it
        // AES-encrypted; the new password is AES-encrypted.
        builder.add("phoneNum", phoneNumber.getText().toString());
        String passwordAES = "";
        try {
            // If encryption throws, the initial value of passwordAES is sent as newPassword.
            passwordAES = AES.getInstance().encrypt(password.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("newPassword", passwordAES);
        builder.add("captcha", smsCode.getText().toString());
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {

            @Override
            public void onSuccess(String result) {
                Log.d("Forget",result);
                try {
                    Gson gson = new Gson();
                    StatusBean bean = gson.fromJson(result, StatusBean.class);
                    // Code 0 shows the success toast and saves the password, encrypted again,
                    // under "passwordLogin"; the screen stays open. Other codes go to errorOpera,
                    // and a parse or encryption failure shows a toast from the catch.
                    if (bean.code == 0) {
                        Toast.makeText(context, R.string.modify_success, Toast.LENGTH_SHORT).show();
                        MyApplication.editor.putString("passwordLogin", AES.getInstance().encrypt(password.getText().toString()));
                        MyApplication.editor.commit();
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(MyApplication.context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                // Dismisses the progress dialog that the confirm click handler showed before
                // calling confirm().
                dialog.dismiss();
            }
        });

    }


    private void initTitle() {
        // Expects the layout to hold a TitleFragment with id title_fragment; the setters run
        // before caculate so that it measures the filled bar.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        //设置左边按钮图标
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        //设置标题
        titleFragment.setTitle(R.string.forget_password);
        //计算标题
        titleFragment.caculate();
    }
}
