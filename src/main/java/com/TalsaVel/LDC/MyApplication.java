/*
 * Prepares process-wide state once when the app starts. It keeps the application context, the
 * "user" SharedPreferences and one shared editor in static fields that activities and fragments
 * read. It then initialises xUtils, RongIM, the image loader, login info, location, QiNiu and
 * Umeng share and analytics, in that order.
 */
package com.TalsaVel.LDC;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.TalsaVel.LDC.utils.HZAppUtil;
import com.TalsaVel.LDC.utils.HZImageLoaderUtil;
import com.TalsaVel.LDC.utils.MyLocation;
import com.TalsaVel.LDC.utils.qiniu.QiNiuUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import io.rong.imkit.RongIM;

import org.xutils.x;

public class MyApplication extends Application {
    /**
     * 我的偏好设置
     */
    public static SharedPreferences sharedPreferences;
    /**
     * 我的修改器
     */
    public static SharedPreferences.Editor editor;

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        x.Ext.setDebug(true); // 是否输出debug日志
        RongIM.init(this);//融云
        HZImageLoaderUtil.initImageLoader(context);
        // The preferences and editor are assigned before getLoginInfo and the later helpers run.
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        HZAppUtil.getLoginInfo();
        MyLocation.initLocation(getApplicationContext());
        QiNiuUtil.init();
        //友盟配置
        UMShareAPI.get(this);
        // Share platform keys must be registered on PlatformConfig before any share or third-party
        // login starts.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", "myapp", MobclickAgent.EScenarioType.E_UM_NORMAL));
    }
}
