/*
 * Registers a new account as student or coach with a phone number, an SMS code and a password that
 * must be typed twice. Tapping the student or coach row sets isCoach and recolours the rows, and
 * isCoach later picks the role sent with the form. Requesting an SMS code disables that button,
 * and the button stays disabled until a one-second countdown driven by the Handler runs out or the
 * request fails. A successful registration signs the user in the same way Login does and returns
 * RESULT_OK, which makes Login close as well.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.rongyun.RongYunUtil;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.MyLocation;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_regedit)
public class Regedit extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.student)
    private LinearLayout student;
    @ViewInject(R.id.student_line)
    private View studentLine;
    @ViewInject(R.id.coach)
    private LinearLayout coach;
    @ViewInject(R.id.coach_line)
    private View coachLine;
    @ViewInject(R.id.phone_number)
    private EditText phoneNumber;
    @ViewInject(R.id.sms_code)
    private EditText smsCode;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.password2)
    private EditText password2;
    @ViewInject(R.id.regedit)
    private Button regedit;
    @ViewInject(R.id.get_sms_code)
    private TextView getSmsCode;

    /**
     * False means student and is the default; regedit() sends role "1" for student and "2" for
     * coach.
     */
    private boolean isCoach = false;

    private TitleFragment titleFragment;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();

    }

    private void initWidget(){
        student.setOnClickListener(switchIdentity);
        coach.setOnClickListener(switchIdentity);
        getSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number must be non-empty and exactly 11 characters long before a code is
                // requested.
                if(!TextUtils.isEmpty(phoneNumber.getText())){
                    if(phoneNumber.getText().toString().length() == 11){
                        // Disabled at once so repeated taps cannot send more requests while one is
                        // pending or the countdown runs.
                        getSmsCode.setEnabled(false);
                        getSMSCode();
                    }else {
                        HZAppUtil.toast(context,R.string.mobile_fomat_fail_tips);
                    }
                }else{
                    HZAppUtil.toast(context,R.string.mobile_null_tips);
                }
            }
        });
        regedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: phone, SMS code, password, then the repeat; only the first
                // failed check shows a tip.
                if(TextUtils.isEmpty(phoneNumber.getText())){
                    HZAppUtil.toast(context,R.string.mobile_null_tips);
                }else if(TextUtils.isEmpty(smsCode.getText())){
                    HZAppUtil.toast(context,R.string.sms_code_null_tips);
                }else if(TextUtils.isEmpty(password.getText())){
                    HZAppUtil.toast(context,R.string.password_null_tips);
                }else if(!TextUtils.equals(password.getText(), password2.getText())){
                    HZAppUtil.toast(context,R.string.password_no_same);
                }else {
                    dialog.show();
                    regedit();
                }
            }
        });
    }
    /**
     * Any view other than the student row counts as coach; the chosen row and its underline are
     * blue and the other row is white.
     */
    View.OnClickListener switchIdentity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.student){
                isCoach = false;
                student.setBackgroundResource(R.color.text_blue);
                coach.setBackgroundResource(R.color.white);
                studentLine.setBackgroundResource(R.color.text_blue);
                coachLine.setBackgroundResource(R.color.line_color);
            }else{
                isCoach = true;
                student.setBackgroundResource(R.color.white);
                coach.setBackgroundResource(R.color.text_blue);
                studentLine.setBackgroundResource(R.color.line_color);
                coachLine.setBackgroundResource(R.color.text_blue);
            }
        }
    };

    /**
     * Seconds left in the SMS countdown, read and reset by the Handler below.
     */
    private int time = 60;
    //验证码倒计时，每秒刷新一次按钮文字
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

    /**
     * Sends the first message with no delay, so the countdown label appears right away.
     */
    private void startTime(){
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown messages so none reach the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void regedit(){
        String url = "/user/register";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phoneNum", phoneNumber.getText().toString());
        // Stays empty if encryption throws, and the empty value is then sent as the password.
        String passwordAES = "";
        try {
            passwordAES = AES.getInstance().encrypt(password.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("password", passwordAES);
        // The SMS code typed by the user is sent unencrypted as "captcha".
        builder.add("captcha", smsCode.getText().toString());
        if(isCoach){
            builder.add("role", "2");
        }else {
            builder.add("role", "1");
        }

        // Posted as a form; the phone number goes in plain text here and only the password is
        // encrypted.
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                try {
                    Gson gson = new Gson();
                    LoginBean bean = gson.fromJson(str, LoginBean.class);
                    // Code 0 stores the user data, saves the credentials in the same form Login
                    // reads back, requests the chat token and starts location.
                    if (bean.code == 0) {
                        UserInfoModel.setData(bean.data);
                        HZAppUtil.saveLoginInfo(bean.data);
                        RongYunUtil.getToken(context);
                        // Login checks for this result under request code 1 and then closes too.
                        setResult(RESULT_OK);
                        MyApplication.editor.putString("mobileLogin", phoneNumber.getText().toString());
                        MyApplication.editor.putString("passwordLogin", AES.getInstance().encrypt(password.getText().toString()));
                        MyApplication.editor.commit();
                        MobclickAgent.onProfileSignIn(bean.data.userId);//友盟统计帐号登录
                        MyLocation.start();
                        finish();
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling the response shows this toast, and
                    // the screen stays open.
                    Toast.makeText(MyApplication.context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                dialog.dismiss();
            }
        });
    }

    private void getSMSCode(){
        String url = "/captcha/phone";

        FormBody.Builder builder = new FormBody.Builder();
        // The type value is sent unchanged with the phone number.
        builder.add("type", "101");
        String phoneNumberAES = "";
        try {
            // Unlike in regedit(), the phone number is encrypted here, and the empty fallback is
            // sent if encryption throws.
            phoneNumberAES = AES.getInstance().encrypt(phoneNumber.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("phoneNum", phoneNumberAES);
        Log.d("Regedit",phoneNumberAES);
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("Regedit", str);
                // Any successful response starts the countdown, whatever its body holds, and the
                // button is re-enabled only when the countdown ends.
                startTime();
            }

            @Override
            public void onFail(Request request, IOException e) {
                super.onFail(request, e);
                // Re-enabled on failure so the user can ask for another code without waiting for a
                // countdown.
                getSmsCode.setEnabled(true);
            }

        });
    }

    private void initTitle(){
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.regedit);
        titleFragment.caculate();
    }
}
