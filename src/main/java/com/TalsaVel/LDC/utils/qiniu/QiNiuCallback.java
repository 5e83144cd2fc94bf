package com.TalsaVel.LDC.utils.qiniu;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface QiNiuCallback {

    /**
     *  上传结果回调
     * @param key 上传文件的key
     * @param info
     * @param response
     */
    void complete(String key, ResponseInfo info, JSONObject response,String imgUrl);

    /**
     * Called only when the token request answers with a nonzero code.
     */
    void fail();
}
