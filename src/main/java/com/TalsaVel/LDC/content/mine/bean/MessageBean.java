package com.TalsaVel.LDC.content.mine.bean;

/**
 * Plain holder with no defaults: the strings start null and icon starts at 0.
 */
public class MessageBean {
    public String str1;
    public int icon;
    public String str2;
    public String str3;
}
