/*
 * Code and message only; the int code is 0 when unset.
 */
package com.TalsaVel.LDC.user.bean;

public class StatusCodeBean {

    public int code;
    public String message;
}
