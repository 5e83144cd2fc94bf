/*
 * Signs a user in by phone number and password, prefilling both fields from credentials saved in
 * shared preferences after an earlier successful sign-in or registration. The login button checks
 * that neither field is empty, shows the progress dialog and sends the form; a response with code
 * 0 stores the user data, saves the credentials, requests the chat token, starts location and
 * closes with RESULT_OK. Registration is started for a result, so a successful registration also
 * closes this screen with RESULT_OK.
 */
package com.TalsaVel.LDC.user;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import okhttp3.FormBody;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class Login extends BaseActivity {

    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.mobile)
    private EditText mobile;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.login)
    private Button login;
    @ViewInject(R.id.forget_password)
    private TextView forgetPassword;
    @ViewInject(R.id.regedit)
    private TextView regedit;
    @ViewInject(R.id.clear_text)
    private ImageView clearText;

    /**
     * Found in init through the fragment manager, so the layout must already hold the
     * R.id.title_fragment fragment.
     */
    private TitleFragment titleFragment;

    /**
     * Title and listeners are set up before the saved values are restored into the fields.
     */
    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
        initData();
    }

    private void initData(){
        // Saved by a successful login or registration; on first use the default empty string
        // leaves the field blank.
        mobile.setText(MyApplication.sharedPreferences.getString("mobileLogin", ""));
        try {
            // Saved passwords are AES-encrypted, so they are decrypted here; if decryption throws,
            // the trace is printed and the password field keeps its current text.
            password.setText(AES.getInstance().decrypt(MyApplication.sharedPreferences.getString("passwordLogin", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Places the cursor after the restored text in each field.
        mobile.setSelection(mobile.getText().toString().length());
        password.setSelection(password.getText().toString().length());
    }

    private void initWidget(){
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile.setText("");
            }
        });
        forgetPassword.setOnClickListener(clickListener);
        regedit.setOnClickListener(clickListener);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone number is checked before password, so only the first empty field's tip is
                // shown and nothing is sent.
                if(TextUtils.isEmpty(mobile.getText().toString())){
                    HZAppUtil.toast(context, R.string.mobile_null_tips);
                }else if(TextUtils.isEmpty(password.getText().toString())){
                    HZAppUtil.toast(context, R.string.password_null_tips);
                }else{
                    // Shown before the request and dismissed in the callback's all() hook.
                    dialog.show();
                    login();
                }

            }
        });
    }

    private void login(){
        String url = "/user/login";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("phoneNum", mobile.getText().toString());
        // Stays empty if encryption throws, and the empty value is then sent as the password.
        String passwordAES = "";
        try {
            passwordAES = AES.getInstance().encrypt(password.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("password", passwordAES);
        // Sent as a PUT form with the phone number in plain text and the password encrypted.
        OkHttpUtils.put(context, baseHandler, url, builder, new OKHttpImp() {
            @Override
            public void onSuccess(String str) {
                Log.d("Login", str);
                try {
                    Gson gson = new Gson();
                    LoginBean bean = gson.fromJson(str, LoginBean.class);
                    // Code 0 means success; any other code and its message go to
                    // OkHttpUtils.errorOpera.
                    if(bean.code == 0) {
                        UserInfoModel.setData(bean.data);
                        HZAppUtil.saveLoginInfo(bean.data);
                        // Set before finish so the screen that opened this one receives RESULT_OK.
                        setResult(RESULT_OK);
                        //这里是为了保存登录的帐号密码，保存在sharedPreferences中
                        MyApplication.editor.putString("mobileLogin", mobile.getText().toString());
                        // Stored encrypted with the same AES instance that initData decrypts with
                        // on the next visit.
                        MyApplication.editor.putString("passwordLogin", AES.getInstance().encrypt(password.getText().toString()));
                        MyApplication.editor.commit();
                        //获取token
                        RongYunUtil.getToken(context);
                        MobclickAgent.onProfileSignIn(bean.data.userId);//友盟统计帐号登录
                        finish();
                        //启动定位
                        MyLocation.start();
                    }else{
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                }catch (Exception e){
                    // Any exception while parsing or handling the response, including a body that
                    // does not map to LoginBean, ends here with a short toast and the screen stays
                    // open.
                    Toast.makeText(context,"登录异常",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
                // Dismisses the dialog shown by the login button.
                dialog.dismiss();
            }
        });
    }

    private void initTitle(){
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.login);
        titleFragment.caculate();
    }

    /**
     * Shared by the forget-password and register links and dispatched on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.forget_password://忘记密码点击
                    startActivity(new Intent(context, ForgetPassword.class));
                    break;
                case R.id.regedit://注册帐号
                    // Request code 1 is the one checked in onActivityResult.
                    startActivityForResult(new Intent(context, Regedit.class),1);
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration that succeeds has already signed the user in, so this screen passes
        // RESULT_OK on and closes; a cancelled registration or any other request code leaves it
        // open.
        if(resultCode == RESULT_OK && requestCode == 1){
            setResult(RESULT_OK);
            finish();
        }
    }
}
