/*
 * Holds recycler-view data as public fields only: a list of biaozhilist entries, each with title,
 * desc and imageurl strings.
 */
package com.TalsaVel.LDC.content.questions.bean;

import java.util.List;

/**
 * 路标大全 recyclerView 数据
 */

public class LogoListRVBean {

    public List<BiaozhilistBean> biaozhilist;

    public static class BiaozhilistBean {

        public String desc;
        public String imageurl;
        public String title;
    }
}
