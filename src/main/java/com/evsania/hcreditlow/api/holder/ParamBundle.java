/*
 * Carries up to nine string values, four positional and five extras, so a caller can pass several
 * strings as one object.
 */
package com.evsania.hcreditlow.api.holder;

public class ParamBundle {
    public String first;
    public String second;
    public String third;
    public String fourth;

    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;
    public String extra5;

    public ParamBundle() {
    }

    /**
     * Fills only the four positional fields; the five extras stay null.
     */
    public ParamBundle(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
