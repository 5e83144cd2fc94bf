/*
 * Holds an order detail response: a status code, a message and a single data object rather than a
 * list.
 */
package com.TalsaVel.LDC.content.mine.bean;

public class OrderDetailBean {

    public Long code;
    public DataBean data;
    public String message;

    /**
     * One order: bookingDate is text, while startTime and endTime are ints, and status and
     * commentFlag are int codes.
     */
    public static class DataBean {

        public String avatar;
        public String bookingDate;
        public String bookingObectId;
        public int commentFlag;
        public int endTime;
        public int gender;
        public int id;
        public String nickname;
        public String phoneNum;
        public String price;
        public String priceType;
        public int startTime;
        public int status;
    }
}
