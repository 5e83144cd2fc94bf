/*
 * Holds a nested response record: a code and message, plus a data block of profile fields and a
 * token, with optional coach details holding price and image lists. The classes have only public
 * fields and no methods, so whatever fills them sets every value.
 */
package com.TalsaVel.LDC.user.bean;

import java.util.List;

public class LoginBean {

    /**
     * Boxed Long, so it stays null when unset, unlike a primitive.
     */
    public Long code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public String userId;
        public String phoneNum;
        public String wechatId;
        public String nickname;
        public String avatar;
        public int gender;
        public int role;
        public CoachInfoBean coachInfo;
        public String token;

        public static class CoachInfoBean {

            public String selfIntro;
            public String address;
            public String lng;
            public String lat;
            public int seniority;
            public String badge;
            public String alipayAccount;
            public String alipayPayee;
            public int approvalStatus;
            /**
             * Neither list is initialized, so both stay null until assigned.
             */
            public List<PricesBean> prices;
            public List<ImagesBean> images;

            public static class PricesBean {

                public String priceTypeCode;
                public String price;
            }

            public static class ImagesBean {

                public int imgId;
                public String url;
                public int type;
            }
        }
    }
}
