/*
 * Uploads a local image to Qiniu storage in two steps: upLoadPic asks the app server for an
 * encrypted upload token and an object key, then UploadFile puts the file through the shared
 * UploadManager and reports back to the caller's QiNiuCallback. init must run before any upload
 * reaches UploadFile, which uses the static uploadManager directly.
 */
package com.TalsaVel.LDC.utils.qiniu;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalsaVel.LDC.model.UserInfoModel;
import com.TalsaVel.LDC.utils.AES;
import com.TalsaVel.LDC.utils.HZFileUtil;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class QiNiuUtil {
    /**
     * Shared by all uploads; created once by init.
     */
    private static UploadManager uploadManager;

    /**
     * 初始化七牛云管理类
     * @return uploadManager
     */
    public static UploadManager init(){
        // Built only on the first call; later calls return the same instance and ignore any later
        // change to ldc.uploadHost.
        if(uploadManager == null){
            // Files above the 512 KB threshold go up in 256 KB chunks, and timeouts are in
            // seconds. If the ldc.uploadHost system property is set, that one host serves as both
            // the main and the backup address; otherwise Zone.zone0 is used.
            Configuration config = new Configuration.Builder().
                    chunkSize(256*1024)
                    .putThreshhold(512*1024).connectTimeout(10) // 链接超时
                    .responseTimeout(60).zone(System.getProperty("ldc.uploadHost") == null ? Zone.zone0
                            : new Zone(new ServiceAddress(System.getProperty("ldc.uploadHost")), new ServiceAddress(System.getProperty("ldc.uploadHost")))) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                    .build();
            uploadManager = new UploadManager(config);
        }
        return uploadManager;
    }

    /**
     * 文件上传
     * @param uri 本地图片url
     */
    public static void upLoadPic(final Context context, final Uri uri, String type, final QiNiuCallback callback){
        final File data = HZFileUtil.uri2File(context,uri);
        String url = "/common/qiniu/token";
        // userId and token come from the current UserInfoModel user data; suffix is always jpg and
        // type is passed through as given.
        final String canshu = "userId="+ UserInfoModel.getUserData().userId +
                "&suffix=jpg&token="+UserInfoModel.getUserData().token+"&type="+type;

        OkHttpUtils.get(context, new Handler(), url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String json) {
                Log.d("QiNiuUtil",json);
                try {
                    Gson gson = new Gson();
                    QiNiuBean bean = gson.fromJson(json, QiNiuBean.class);
                    // code is a Long, so a reply without a code fails unboxing here and falls to
                    // the outer catch, which shows a toast and does not call fail.
                    if (bean.code == 0) {
                        try {
                            // The token arrives AES-encrypted and is decrypted before use;
                            // publishName becomes the object key.
                            String token = AES.getInstance().decrypt(bean.data.token);
                            String publishName = bean.data.publishName;
                            UploadFile(token, publishName, data,callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        callback.fail();
                        OkHttpUtils.errorOpera(context,bean.code,bean.message);
                    }
                }catch (Exception e){
                    Toast.makeText(context,"数据异常",Toast.LENGTH_SHORT).show();
                }


            }
        });
    }


    private static void UploadFile(String token, final String publishName, File data, final QiNiuCallback callback) {
        //其中参数 key   即为 传入的fileName ,info 为返回信息,response 为如果成功则为一个json串失败则为 null 。
        UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // publishName is passed as imgUrl, so the caller gets the key even when response
                // is null.
                callback.complete(key,info,response,publishName);
            }
        };

        UploadOptions options = new UploadOptions(null,null, false, new UpProgressHandler() {
            public void progress(String key, double percent) {
                Log.i("qiniu", key + ": " + percent);
            }
        }, null);

        uploadManager.put(data, publishName, token,completionHandler ,options);

    }
}
