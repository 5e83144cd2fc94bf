/*
 * Holds a town list response: a status code, a message and town entries with id, short name and
 * coordinates as strings.
 */
package com.TalsaVel.LDC.content.mine.bean;

import java.util.List;

public class TownBean {

    public Long code;
    public String message;

    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String lat;
        public String lng;
        public String shortName;
    }
}
