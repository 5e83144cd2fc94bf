/*
 * Plain data holder for a banner response: a status code, a message, and entries that each carry
 * type, url and href.
 */
package com.TalsaVel.LDC.content.questions;

import java.util.List;

public class BannerBean {

        public Long code;
        public String message;
        public List<DataBean> data;

        public static class DataBean {
            public int type;
            public String url;
            public String href;
        }
    }
