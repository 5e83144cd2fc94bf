/*
 * Holds list-view data as public fields with no logic. It is a list of categories, each with a
 * title, count and image, plus a nested action whose extparam adds a jsonName and an int pageType.
 */
package com.TalsaVel.LDC.content.questions.bean;

import java.util.List;

/**
 * 路标大全 listView 数据
 */

public class LogoListLVBean {

    public List<CategorylistBean> categorylist;

    public static class CategorylistBean {

        public ActionBean action;
        public String count;
        public String image;
        public String title;

        public static class ActionBean {

            public String actiontype;
            public ExtparamBean extparam;
            public String pagetype;
            public String title;
            public String url;

            public static class ExtparamBean {

                public String jsonName;
                public int pageType;
            }
        }
    }
}
