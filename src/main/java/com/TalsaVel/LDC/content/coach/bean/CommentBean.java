/*
 * Response shape for a comment list: a status code, a message and entries with the commenter's
 * ids, name, avatar, text and creation time.
 */
package com.TalsaVel.LDC.content.coach.bean;

import java.util.List;

public class CommentBean {

    public Long code;
    public String message;

    public List<DataBean> data;

    public static class DataBean {

        public int         userId;
        public String      avatar;
        public String      name;
        public String      content;
        public int         id;
        /**
         * EvaluationLVAdapter converts this long to a string before formatting it with
         * HZDateUtil.getStrTime.
         */
        public long        createTime;
    }
}
