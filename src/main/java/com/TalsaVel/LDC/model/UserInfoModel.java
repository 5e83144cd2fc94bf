package com.TalsaVel.LDC.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalsaVel.LDC.user.bean.LoginBean;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.MyDialog;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

/**
 * The logged-in user, held in memory; null when logged out. HZAppUtil saves and restores it.
 */
public class UserInfoModel {

    private static LoginBean.DataBean userData;

    public static LoginBean.DataBean getUserData() {
        return userData;
    }

    public static void setData(LoginBean.DataBean data) {
        userData = data;
    }

    /**
     * Fetches /user/info for the current user and stores it (in memory and saved), keeping the
     * current token. The handler only carries the reply back to the main thread.
     */
    public static void getInFo(Context context, Handler handler) {
        getInFo(context, handler, null);
    }

    /**
     * As getInFo, then dismisses dialog (if any) when the request ends.
     */
    public static void getInFo(final Context context, Handler handler, final MyDialog dialog) {
        final String token = userData.token;
        String url = "/user/info";
        String canshu = "userId=" + userData.userId + "&token=" + token;
        OkHttpUtils.get(context, handler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String result) {
                Log.d("UserInfoModel", result);
                try {
                    Gson gson = new Gson();
                    LoginBean bean = gson.fromJson(result, LoginBean.class);
                    if (bean.code == 0) {
                        bean.data.token = token;
                        setData(bean.data);
                        HZAppUtil.saveLoginInfo(bean.data);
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
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
