/*
 * Holds a display name, a show flag and a list of CityBean2 entries.
 */
package com.TalsaVel.LDC.content.coach.bean;

import java.util.ArrayList;
import java.util.List;

public class CityBean {
    private List<CityBean2> list = new ArrayList<>();

    public List<CityBean2> getList() {
        return list;
    }

    /**
     * Copies into the field's own list instead of keeping the argument, so a reference from
     * getList stays valid; a null argument throws NullPointerException in addAll.
     */
    public void setList(List<CityBean2> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    private boolean isShow;
    private String pName;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }
}
