/*
 * Subject three page: sets "3" and "三", hides the topic row, and fetches on first init.
 */
package com.TalsaVel.LDC.content.questions;

import android.view.View;

public class Subject3 extends Subject {

    @Override
    public void init() {
        subject = "3";
        subjectName = "三";
        super.init();
        topicLL.setVisibility(View.GONE);
        if (isFirst) {
            getData();
        }
    }
}
