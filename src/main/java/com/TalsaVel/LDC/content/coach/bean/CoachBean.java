/*
 * Response shape for a coach list: a status code, a message and the list of coach entries that
 * CoachLVAdapter displays.
 */
package com.TalsaVel.LDC.content.coach.bean;

import java.util.List;

public class CoachBean {

    public Long code;
    public String message;

    public List<DataBean> data;

    public static class DataBean {

        public String            id;
        public String            avatar;
        public String            name;
        /**
         * CoachLVAdapter treats 1 as male and any other value as female.
         */
        public int               gender;
        public String            phoneNum;
        public String            selfIntro;
        /**
         * Kept as Strings; the adapter concatenates them into labels unchanged.
         */
        public String            sparringPrice;
        public String            seniority;
    }
}
