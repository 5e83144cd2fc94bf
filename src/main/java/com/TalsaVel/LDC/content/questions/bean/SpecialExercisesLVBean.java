/*
 * Holds list-view data as public fields with no logic. It has the same shape as the road-sign list
 * bean, except that each category carries a list of image entries instead of one image string.
 */
package com.TalsaVel.LDC.content.questions.bean;

import java.util.List;

/**
 * 专项练习 listView 数据
 */

public class SpecialExercisesLVBean {

    public List<CategorylistBean> categorylist;

    public static class CategorylistBean {

        public ActionBean action;
        public String count;
        public String title;
        /**
         * Each category can have several images, each wrapped in an ImagesBean rather than held as
         * a bare string.
         */
        public List<ImagesBean> images;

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

        public static class ImagesBean {

            public String image;
        }
    }
}
