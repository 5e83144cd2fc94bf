/*
 * Holds one selectable item for a list, with an icon as an int, display text, a selection flag and
 * a license type string, all read and written through getters and setters.
 */
package com.TalsaVel.LDC.content.mine.bean;

public class ExamRVBean {

    private int examIcon;
    private String examText;

    /**
     * Exposed as the boolean property "selected" through isSelected and setSelected, which is the
     * bean naming for booleans.
     */
    private boolean isSelected;

    private String licenseType;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getExamIcon() {
        return examIcon;
    }

    public void setExamIcon(int examIcon) {
        this.examIcon = examIcon;
    }

    public String getExamText() {
        return examText;
    }

    public void setExamText(String examText) {
        this.examText = examText;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }
}
