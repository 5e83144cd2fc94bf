package com.TalsaVel.LDC.content.questions.bean;

/**
 * One answer option of a question: its text, whether it is a correct option and whether the user
 * has selected it.
 */
public class AnswerBean {

    private String answer;

    private boolean isTrueAnswer;

    private boolean isSelectItem;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isTrueAnswer() {
        return isTrueAnswer;
    }

    public void setTrueAnswer(boolean trueAnswer) {
        isTrueAnswer = trueAnswer;
    }

    public boolean isSelectItem() {
        return isSelectItem;
    }

    public void setSelectItem(boolean selectItem) {
        isSelectItem = selectItem;
    }

    /**
     * Multiple choice: each tap flips the selection.
     */
    public void toggleSelectItem() {
        isSelectItem = !isSelectItem;
    }
}
