/*
 * Plain data holder with an id, a parent id, a short name and an untyped child list.
 */
package com.TalsaVel.LDC.content.coach.bean;

import java.util.List;

public class ChildrensBean {

    public int id;
    public int parentId;
    public String shortName;
    public List<?> childrens;
}
