package com.TalsaVel.LDC.content.questions.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of table web_note with its answer options. true_answer holds the digits of the
 * correct options, e.g. "1" or "13".
 */
public class QuestionBean {

    private String id;
    private String question;
    private String true_answer;
    private String explain;
    private String image;
    private String video;

    private boolean isAnswered;

    private List<AnswerBean> list = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTrue_answer() {
        return true_answer;
    }

    public void setTrue_answer(String true_answer) {
        this.true_answer = true_answer;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    /**
     * Returns the live list of options, not a copy; callers add the options to it.
     */
    public List<AnswerBean> getList() {
        return list;
    }
}
