/*
 * Sends GET, POST, DELETE and PUT requests to BASE_URL through one shared OkHttpClient. Each
 * request gets the clientType, deviceId and screenType parameters and a version header. Calls run
 * asynchronously, and each result is posted to the caller's Handler, so the OKHttpImp callbacks
 * run on that handler's thread: onSuccess or onFail, then all(). Only delete inspects the reply,
 * decoding a StatusCodeBean and possibly showing a login toast or an exit dialog instead of
 * calling onSuccess. errorOpera maps error codes to dialogs or toasts, and showExitDialog ends the
 * process once confirmed.
 */
package com.TalsaVel.LDC.utils.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.user.bean.StatusCodeBean;
import com.TalsaVel.LDC.utils.HZAppUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    /**
     * Read from the system property ldc.baseUrl when it is set. Request paths are appended with no
     * separator, so with the default, which ends in a slash, a path should not begin with one.
     */
    public static String BASE_URL = System.getProperty("ldc.baseUrl", "http://api.mobile-service.example/");//是你每次调用接口时都需要用到的，可以直接写好常量调用就行
    /**
     * Shared by all four request methods; an OkHttpClient keeps its connection pool and dispatcher
     * per instance.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * The single toast that toastMessage reuses; it stays null until the first call.
     */
    private static Toast toast = null;
    /**
     * canshu is pasted after the fixed parameters exactly as given, so it must already be
     * key=value pairs joined by &. An empty canshu leaves a trailing &.
     */
    public static void get(final Context context, final Handler handler, String url, String canshu, final OKHttpImp okHttp) {
        // Stays empty, and is still sent as the header, when the package name cannot be found.
        String version = "";
        try {
            version = HZAppUtil.getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        url = url + "?clientType=2&deviceId=" + HZAppUtil.getLocaldeviceId(context) + "&screenType=1&" + canshu;
        final Request request = new Request.Builder()
                .url(BASE_URL + url)
                .addHeader("version", version)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // onFailure runs on OkHttp's worker thread; posting moves the callbacks onto the
                // handler's thread, for example the main thread for UI work.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okHttp.onFail(request, e);
                        okHttp.all();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before posting, because string() does I/O and consumes
                // the body. Any HTTP status, 404 or 500 included, reaches onSuccess with its body
                // text.
                final String str = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okHttp.onSuccess( str);
                        okHttp.all();
                    }
                });

            }
        });

    }

    /**
     * Adds the three fixed fields to the caller's builder, so reusing one builder for a second
     * request sends those fields twice.
     */
    public static void post(final Context context, final Handler handler, String url, FormBody.Builder builder, final OKHttpImp okHttp) {
        builder.add("clientType", "2");
        builder.add("deviceId", HZAppUtil.getLocaldeviceId(context));
        builder.add("screenType", "1");
        String version = "";
        try {
            version = HZAppUtil.getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Request request = new Request.Builder().addHeader("version", version).url(BASE_URL + url).post(builder.build()).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okHttp.onFail(request, e);
                        okHttp.all();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okHttp.onSuccess( str);
                        okHttp.all();
                    }
                });

            }
        });
    }

    /**
     * Sends the form as a DELETE body. Unlike the other methods, it checks the decoded status code
     * before calling onSuccess.
     */
    public static void delete(final Context context, final Handler handler, String url, FormBody.Builder builder, final OKHttpImp okHttp) {
        builder.add("clientType", "2");
        builder.add("deviceId", HZAppUtil.getLocaldeviceId(context));
        builder.add("screenType", "1");
        String version = "";
        try {
            version = HZAppUtil.getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Request request = new Request.Builder().addHeader("version", version).url(BASE_URL + url).delete(builder.build()).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okHttp.onFail(request, e);
                        okHttp.all();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string() ;
                handler.post(new Runnable() {


                    @Override
                    public void run() {
                        Gson gson=new Gson();
                        StatusCodeBean codeBean;
                        try {
                            codeBean = gson.fromJson(str, StatusCodeBean.class);
                        } catch (JsonSyntaxException e) {
                            codeBean = null;
                        }
                        // An empty or non-JSON body goes to onSuccess as it came, as get and post hand it on.
                        if (codeBean == null) {
                            codeBean = new StatusCodeBean();
                        }
                        // The code is turned into text so that its first character picks the
                        // branch. 11003 shows a login toast. Any code starting with 4 (404, 40100,
                        // even 4) opens the exit dialog. Anything else, such as 200 or -1, goes to
                        // onSuccess.
                        String code = codeBean.code + "";
                        String codeF = code.substring(0, 1);
                        if (codeBean.code == 11003) {
                            Toast.makeText(context, "请先登录后再执行此操作", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(codeF, "4")) {
                            showExitDialog(context,codeBean.message);
                        } else {

                            okHttp.onSuccess( str);
                        }
                        // Runs in every branch, so callers get all() even when the toast or exit
                        // dialog replaced onSuccess.
                        okHttp.all();

                    }
                });

            }
        });
    }



    /**
     * Same flow as post but sent as PUT; the reply is not checked, so every body reaches
     * onSuccess.
     */
    public static void put(final Context context, final Handler handler, String url, FormBody.Builder builder, final OKHttpImp okHttp) {
        builder.add("clientType", "2");
        builder.add("deviceId", HZAppUtil.getLocaldeviceId(context));
        builder.add("screenType", "1");

        String version = "";
        try {
            version = HZAppUtil.getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Request request = new Request.Builder().addHeader("version", version).url(BASE_URL + url).put(builder.build()).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        okHttp.onFail(request, e);
                        okHttp.all();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                handler.post(new Runnable() {


                    @Override
                    public void run() {

                        okHttp.onSuccess(str);
                        okHttp.all();
                    }
                });

            }
        });
    }

    /**
     * Checks run in order, so the exact values -1 and 11003 must come before the ranges that would
     * otherwise catch them; 11003 would fall into the below-20000 branch. For example, 25001
     * toasts result, 35000 shows it in a dialog, 45000 opens the exit dialog, and 50000 or above
     * does nothing. code is unboxed, so a null code throws NullPointerException.
     */
    public static void errorOpera(Context context, Long code, String result) {
        if (code == -1) {
            HZAppUtil.showDialog(context, result);
        } else if (code == 11003) {
            HZAppUtil.showDialogTokenOutTime(context);
        } else if (code < 10000) {
            HZAppUtil.showDialog(context, "错误代码" + code + ",如有疑问请联系客服");
        } else if (code < 20000) {
            HZAppUtil.showDialog(context, "错误代码" + code + ",如有疑问请联系客服");
        } else if (code < 30000) {
            toastMessage(context, result);
        } else if (code < 40000) {
            HZAppUtil.showDialog(context, result);
        } else if (code < 50000) {
            showExitDialog(context, result);
        }
    }

    /**
     * Reuses one Toast and only updates its text, rather than making a new toast for every
     * message.
     */
    public static void toastMessage(Context context, String message) {
        if (toast != null) {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Built with the application context, so the static field does not keep an Activity
            // alive.
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * context must be able to host a dialog window, such as an Activity. The layout's confirm view
     * and two line views are hidden, leaving only the builder's positive button.
     */
    public static void showExitDialog( Context context, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        View view = View.inflate(context,R.layout.layout_dialog, null);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        View line = view.findViewById(R.id.line);
        View line2= view.findViewById(R.id.line2);
        confirm.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        builder.setView(view);
        TextView tips1=(TextView)view.findViewById(R.id.tips1);
        tips1.setText(text);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Ends the whole process after the dialog closes, not just the current screen.
                System.exit(0);
            }
        });
        builder.show();
    }



}
