package com.zdfutures.www.bean;

/** A tab name in MainActivity's contract drawer and whether it is selected. */
public class DrawerBean {
    private String name;
    private boolean select;

    public DrawerBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() { return name; }
    public boolean getSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
