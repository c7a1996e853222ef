/*
 * Holds a display name, its code and a selection flag. Only the flag can change after
 * construction, through setSelect.
 */
package com.zdfutures.www.bean;

/** A selectable name with its code (exchange tabs, indicators). */
public class NameSelectBean {
    private String name;
    private String code;
    private boolean select;

    public NameSelectBean(String name, String code, boolean select) {
        this.name = name;
        this.code = code;
        this.select = select;
    }

    public String getName() { return name; }
    public String getCode() { return code; }
    public boolean getSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
