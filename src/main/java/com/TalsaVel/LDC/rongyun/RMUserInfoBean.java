package com.TalsaVel.LDC.rongyun;

/**
 * Answer of /common/rongcloud/user/info: the chat user's nickname and avatar. Same shape as
 * LoginBean; code is a boxed Long, so it stays null when never assigned.
 */
public class RMUserInfoBean {

    public Long code;
    public String message;
    public DataBean data;

    public static class DataBean {

        public String nickname;
        public String avatar;
    }
}
