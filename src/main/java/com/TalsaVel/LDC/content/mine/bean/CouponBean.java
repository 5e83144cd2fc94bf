/*
 * Holds a coupon list response: a numeric status code, a message, and a list of coupon entries.
 */
package com.TalsaVel.LDC.content.mine.bean;

import java.util.List;

public class CouponBean {

    public Long code;
    public String message;

    public List<DataBean> data;

    /**
     * One coupon entry; validTime is a long and the hour fields are ints.
     */
    public static class DataBean {
        public int deductibleHour;
        public int id;
        public int purchaseHour;
        public int useStatus;
        public long validTime;
        public String couponsId;

    }
}
