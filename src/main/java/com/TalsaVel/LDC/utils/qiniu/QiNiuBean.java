/*
 * Gson target for the upload-token reply: status code, message, encrypted token and object key.
 */
package com.TalsaVel.LDC.utils.qiniu;

public class QiNiuBean {
    public Long code;
    public String message;
    public DataBean data;

    public static  class DataBean{
        public String token;
        public String publishName;
    }
}
