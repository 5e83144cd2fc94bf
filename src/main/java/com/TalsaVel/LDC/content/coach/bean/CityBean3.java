/*
 * Plain holder for one district's name and id. Both fields stay null until their setters are
 * called, and the getters return them unchanged.
 */
package com.TalsaVel.LDC.content.coach.bean;

/**
 * A district of area.json (shortName and id).
 */
public class CityBean3 {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
