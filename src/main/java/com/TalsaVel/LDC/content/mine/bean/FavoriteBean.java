/*
 * Holds a favorites response: a status code, a message and a list of entries, each describing one
 * coach.
 */
package com.TalsaVel.LDC.content.mine.bean;

import java.util.List;

public class FavoriteBean {

    public Long code;
    public String message;

    public List<DataBean> data;

    /**
     * String fields start as empty strings rather than null, so unassigned fields read as "".
     */
    public static class DataBean {
        public String avatar = "";
        public int coachId;
        public int gender;
        public int id;
        public String name = "";
        public String phoneNum = "";
        public String seniority = "";
        public String sparringPrice = "";
    }
}
