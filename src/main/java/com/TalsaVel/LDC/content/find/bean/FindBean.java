/*
 * Plain data holder for a numeric status code, a message and a list of nested entries, each with
 * display fields, an integer type and a publish time.
 */
package com.TalsaVel.LDC.content.find.bean;

import java.util.List;

public class FindBean {

    public Long code;
    public String message;
    public List<DataBean> data;


    public static class DataBean {

        public int id;
        public String title;
        public String summary;
        public String thumbnail;
        public int type;
        public String publishTime;
    }
}
