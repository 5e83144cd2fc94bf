/*
 * Changes the account password after SMS verification. The SMS button checks for an 11-character
 * phone number, disables itself and posts an encrypted phone number to the captcha endpoint; on
 * success a Handler counts down once per second on that button and re-enables it at the end. The
 * confirm button checks that all four fields are filled, shows the shared dialog and posts the
 * phone number, the SMS code and both passwords, with the passwords AES-encrypted, to the modify
 * endpoint. The countdown ticks share the time field and the handler, and the field is reset when
 * the countdown ends.
 */
package com.TalsaVel.LDC.content.mine.setting;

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

@ContentView(R.layout.activity_modify_password)
public class ModifyPassword extends BaseActivity {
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
    private EditText oldPassword;
    @ViewInject(R.id.get_sms_code)
    private TextView getSmsCode;
    @ViewInject(R.id.confirm)
    private Button confirm;

    /**
     * Countdown seconds; the handler decrements before it shows the value, so the first tick
     * displays 59.
     */
    private int time = 60;
    /**
     * Each message decrements time and, while it is 0 or more, shows it and schedules the next
     * tick in one second. Trace: the ticks show 59, 58 … 0; the tick after 0 takes time to -1,
     * restores the label, re-enables the button and sets time back to 60 for the next request.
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

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        getSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phoneNumber.getText())) {
                    // Only the length is checked here, not that the characters are digits. The
                    // button is disabled first so no second request starts while this one is
                    // pending.
                    if (phoneNumber.getText().toString().length() == 11) {
                        getSmsCode.setEnabled(false);
                        getSMSCode();
                    } else {
                        HZAppUtil.toast(context, R.string.mobile_fomat_fail_tips);
                    }
                } else {
                    HZAppUtil.toast(context, R.string.mobile_null_tips);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order phone, SMS code, new password, old password, and
                // only the first empty one is reported; the 11-character rule is not applied here.
                if (TextUtils.isEmpty(phoneNumber.getText())) {
                    HZAppUtil.toast(context, R.string.mobile_null_tips);
                } else if (TextUtils.isEmpty(smsCode.getText())) {
                    HZAppUtil.toast(context, R.string.sms_code_null_tips);
                } else if (TextUtils.isEmpty(password.getText())) {
                    HZAppUtil.toast(context, R.string.new_password_null_tips);
                } else if (TextUtils.isEmpty(oldPassword.getText())) {
                    HZAppUtil.toast(context, R.string.old_password_null_tips);
                } else {
                    dialog.show();
                    confirm();
                }
            }
        });
    }

    private void getSMSCode() {
        String url = "/captcha/phone";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "101");
        // If encryption throws, the field is still added with its initial value.
        String phoneNumberAES = "";
        try {
            phoneNumberAES = AES.getInstance().encrypt(phoneNumber.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("phoneNum", phoneNumberAES);
        Log.d("Regedit", phoneNumberAES);
        // startTime runs only in onSuccess, so the countdown begins only after the request
        // succeeds.
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                startTime();
            }

            @Override
            public void onFail(Request request, IOException e) {
                super.onFail(request, e);
                getSmsCode.setEnabled(true);
            }
        });
    }

    private void startTime() {
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so that no tick touches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void confirm() {
        String url = "/user/password/modify";
        FormBody.Builder builder = new FormBody.Builder();
        // The phone number goes in as typed, while both passwords are encrypted below.
        builder.add("phoneNum", phoneNumber.getText().toString());
        String passwordAES = "";
        try {
            passwordAES = AES.getInstance().encrypt(password.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("newPassword", passwordAES);
        String oldPasswordAES = "";
        try {
            oldPasswordAES = AES.getInstance().encrypt(oldPassword.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("oldPassword", oldPasswordAES);
        builder.add("captcha", smsCode.getText().toString());
        OkHttpUtils.post(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                Log.d("Forget", response);
                try {
                    Gson gson = new Gson();
                    StatusBean statusBean = gson.fromJson(response, StatusBean.class);
                    // On code 0 a toast is shown and the new password kept for the next login; the
                    // screen stays open.
                    if (statusBean.code == 0) {
                        Toast.makeText(context, R.string.modify_success, Toast.LENGTH_SHORT).show();
                        // The stored value is the new password encrypted again, read from the
                        // field when the response arrives.
                        MyApplication.editor.putString("passwordLogin", AES.getInstance().encrypt(password.getText().toString()));
                        MyApplication.editor.commit();
                    } else {
                        OkHttpUtils.errorOpera(context, statusBean.code, statusBean.message);
                    }
                }catch (Exception e){
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                dialog.dismiss();
            }
        });
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.reset_password);
        titleFragment.caculate();
    }
}
