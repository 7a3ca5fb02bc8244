/*
 * Plain record of a named string value with an int level and two long timestamps in milliseconds.
 */
package com.evsania.hcreditlow.model;

public class TimeRecord {
    public String name;
    public String value;
    public int level;
    /**
     * Nothing here computes or checks a span. A caller taking endMillis - startMillis gets a
     * negative result when end precedes start, for example 1000 - 1500 = -500.
     */
    public long startMillis;
    public long endMillis;

    public TimeRecord() {

    }

    public TimeRecord(String name, String value, int level, long startMillis, long endMillis) {
        this.name = name;
        this.value = value;
        this.level = level;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
