package com.TalsaVel.LDC.content.coach.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of area.json (shortName and id) with its districts.
 */
public class CityBean2 {
    private List<CityBean3> districts = new ArrayList<>();
    private String pName;
    private String pId;
    private boolean open;

    /**
     * Returns the live internal list, not a copy.
     */
    public List<CityBean3> getDistricts() {
        return districts;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    /** Whether the city's district list is shown. */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
