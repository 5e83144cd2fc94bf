/*
 * Code and message, with the data payload kept as a plain string.
 */
package com.TalsaVel.LDC.user.bean;

public class StatusBean {

    public Long code;
    public String message;
    public String data;

}
