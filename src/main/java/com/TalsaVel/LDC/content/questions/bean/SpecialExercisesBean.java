package com.TalsaVel.LDC.content.questions.bean;

/**
 * One cell of the special exercises grid: its running number and the topic name from
 * SpecialList.plist.
 */
public class SpecialExercisesBean {

    private int number;
    private String text;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
