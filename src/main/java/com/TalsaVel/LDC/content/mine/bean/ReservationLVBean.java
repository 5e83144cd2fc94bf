/*
 * Holds a reservation list response: a status code, a message and a list of reservation rows.
 */
package com.TalsaVel.LDC.content.mine.bean;

import java.util.List;

public class ReservationLVBean {

    public Long code;
    public String message;

    public List<DataBean> data;

    /**
     * One row; amount and startTime are text, while id and status are ints, and statusName carries
     * a display label.
     */
    public static class DataBean {
        public String amount;
        public String avatar;
        public int id;
        public String nickname;
        public String orderNum;
        public String phoneNum;
        public String startTime;
        public int status;
        public String statusName;
    }
}
