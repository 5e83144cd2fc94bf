/*
 * Fetches a RongCloud IM token from the app server, stores it in shared preferences and connects
 * the RongIM SDK with it. getToken parses the reply, commits the token under "RMToken" and then
 * calls connect, which reads the same key back, so the write must finish before connect runs.
 * After a successful connection, an unread-count observer is added for private conversations.
 * setUserInfo then installs a provider that answers with a placeholder and asks the server for the
 * real nickname and avatar, which getUserInfoWithId later pushes into the SDK cache through
 * refreshUserInfo.
 */
package com.TalsaVel.LDC.rongyun;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalsaVel.LDC.MyApplication;
import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.user.bean.StatusBean;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import okhttp3.FormBody;

public class RongYunUtil {
    /**
     * Sends a GET with the logged-in user's id and session token as a query string; for example,
     * userId 42 and token abc give "userId=42&token=abc". The Handler binds to the calling
     * thread's Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public static void getToken(final Context context) {
        String url = "/common/rongcloud/user/token";
        String canshu = "userId="+UserInfoModel.getUserData().userId+"&";
        canshu = canshu + "token="+UserInfoModel.getUserData().token;
        Handler handler = new Handler();
        OkHttpUtils.get(context, handler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    Log.d("RongYunUtil", result);
                    StatusBean bean = gson.fromJson(result, StatusBean.class);
                    // Code 0 means the data field holds the IM token. Any other code goes to
                    // errorOpera with the server message, and a parse failure lands in the catch
                    // and shows a toast.
                    if (bean.code == 0) {
                        MyApplication.editor.putString("RMToken", bean.data);
                        // commit writes synchronously, so connect below reads the new token rather
                        // than an older one.
                        MyApplication.editor.commit();
                        connect(context);
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void connect(Context context) {
        // Connects only when the current process name equals the package name, that is, in the
        // app's main process; other processes of the app skip the call entirely.
        if (context.getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(context.getApplicationContext()))) {
            String token = MyApplication.sharedPreferences.getString("RMToken", "");
            /**
             * IMKit SDK调用第二步,建立与服务器的连接
             */
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误，可以从下面两点检查 1. Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
                 * 2. token 对应的 appKey 和工程里设置的 appKey 是否一致
                 */
                @Override
                public void onTokenIncorrect() {
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                /**
                 * 连接融云成功
                 *
                 * @param userid 当前用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    Log.d("LoginActivity", "--onSuccess" + userid);

                    //设置用户未读消息数量
                    RongIM.getInstance().addUnReadMessageCountChangedObserver(new MyReceiveUnreadCountChangedListener(), Conversation.ConversationType.PRIVATE);

                    // The user info provider is installed only after a successful connection.
                    setUserInfo();
                }

                /**
                 * 连接融云失败
                 *
                 * @param errorCode 错误码，可到官网 查看错误码对应的注释
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }


    /**
     * 设置UserInfo,若本地没有缓存该UserInfo则调用 getUserInfoWithId 到服务器拉取
     */
    public static void setUserInfo() {
        // The provider does not wait for the network. It starts an asynchronous fetch and returns
        // at once a UserInfo with the requested id, an empty name and an empty portrait; the real
        // values replace it when refreshUserInfo runs from the fetch callback.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                getUserInfoWithId(userId);
                return new UserInfo(userId,"",Uri.parse(""));
            }
        }, true);
    }

    /**
     * 刷新UserInfo缓存
     * @param userId
     * @param name
     * @param head
     */
    public static void refreshUserInfo(String userId,String name,String head){
        //刷新用户缓存数据。
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId,name,Uri.parse(head)));
    }

    /**
     * 去服务器拉取userinfo
     * @param userId
     */
    public static void getUserInfoWithId(final String userId){
        // POSTs the caller's id and token plus, as targetId, the id RongIM asked the provider
        // about.
        String url = "/common/rongcloud/user/info";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", UserInfoModel.getUserData().userId);
        builder.add("token", UserInfoModel.getUserData().token);
        // If adding targetId throws, the stack trace is printed and the request is still sent
        // without that field.
        try {
            builder.add("targetId", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.post(MyApplication.context, new Handler(), url, builder, new OKHttpImp() {

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    RMUserInfoBean bean = gson.fromJson(result, RMUserInfoBean.class);
                    // Only a zero code updates the cache with nickname and avatar; other codes are
                    // ignored silently, so the placeholder stays in place.
                    if (bean.code == 0) {
                        RongYunUtil.refreshUserInfo(userId,bean.data.nickname,bean.data.avatar);
                    }
                } catch (Exception e) {
                    Toast.makeText(MyApplication.context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void all() {
                super.all();
            }
        });

    }
}
