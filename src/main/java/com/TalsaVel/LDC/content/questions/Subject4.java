/*
 * Subject four page: sets "4" and "四" before base init, then fetches on first init.
 */
package com.TalsaVel.LDC.content.questions;

public class Subject4 extends Subject {

    @Override
    public void init() {
        subject = "4";
        subjectName = "四";
        super.init();
        if (isFirst) {
            getData();
        }
    }
}
