/*
 * Response with a code, a message and one item of price, district name and link strings.
 */
package com.TalsaVel.LDC.content.apply.bean;

public class PriceBean {
    public Long code;
    public DataBean data;
    public String message;

    public static class DataBean {
        public String price;
        public String districtName;
        public String cgsLink;
    }
}
