/*
 * Subject two page: sets "2" and "二", hides the topic row, and fetches on first init.
 */
package com.TalsaVel.LDC.content.questions;

import android.view.View;

public class Subject2 extends Subject {

    @Override
    public void init() {
        subject = "2";
        subjectName = "二";
        super.init();
        topicLL.setVisibility(View.GONE);
        if (isFirst) {
            getData();
        }
    }
}
