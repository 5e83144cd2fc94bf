/*
 * Subject one page: sets "1" and "一" before base init, then fetches articles on first init.
 */
package com.TalsaVel.LDC.content.questions;

import com.TalsaVel.LDC.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_subject1)
public class Subject1 extends Subject {

    @Override
    public void init() {
        subject = "1";
        subjectName = "一";
        super.init();
        if (isFirst) {
            getData();
        }
    }

}
