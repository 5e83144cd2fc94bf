package com.TalsaVel.LDC.content.coach.bean;

/**
 * One booked slot: date as yyyy-MM-dd, start and end as whole hours.
 */
public class TimeBean {
    private String date;
    private int startHour;
    private int entHour;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getEntHour() {
        return entHour;
    }

    public void setEntHour(int entHour) {
        this.entHour = entHour;
    }
}
