/*
 * Plain holder for one message row: name, int icon, content and time text.
 */
package com.TalsaVel.LDC.content.mine.bean;

public class MessageBean {
    public String name;
    public int icon;
    public String content;
    public String time;
}
