/*
 * Response shape for a single coach's details. It carries a status code, a message and one data
 * object with the coach's profile, address, coordinates and a favorites flag. The data object also
 * holds nested lists of priced course types and images.
 */
package com.TalsaVel.LDC.content.coach.bean;

import java.util.List;

public class CoachDetailBean {

    public Long code;
    public String message;

    public DataBean data;

    public static class DataBean {
        public int           id;
        public String        avatar;
        public String        name;
        public int           gender;
        /**
         * An int here, while the list entries in CoachBean hold seniority as a String.
         */
        public int           seniority;
        public String        phoneNum;
        public String        selfIntro;
        public String        address;
        public double        lng;
        public double        lat;
        public int               isFavorites;

        /**
         * Each entry pairs a course type code and name with a double price.
         */
        public List<PricesBean>  prices;
        /**
         * Each entry carries an image id, a type and the image address.
         */
        public List<ImagesBean>  images;

        public static class PricesBean {
            /** 课程类型代码 */
            public String priceTypeCode;
            /** 课程类型名称 */
            public String priceTypeName;
            /** 价格 */
            public double price;
        }

        public static class ImagesBean {
            public int imgId;
            public int type;
            /** 图片地址 */
            public String url;

        }
    }
}
