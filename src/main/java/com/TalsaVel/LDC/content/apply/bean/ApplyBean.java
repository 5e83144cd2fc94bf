/*
 * Response with a numeric code, a message and a list of items carrying id, publish time, summary,
 * thumbnail, title and type.
 */
package com.TalsaVel.LDC.content.apply.bean;

import java.util.List;

public class ApplyBean {
    public Long code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String publishTime;
        public String summary;
        public String thumbnail;
        public String title;
        public int type;
    }
}
