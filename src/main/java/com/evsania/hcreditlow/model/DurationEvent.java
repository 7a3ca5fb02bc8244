package com.evsania.hcreditlow.model;

/**
 * How long one capture step took. type: 1 ID front, 2 ID back, 3 bank-card OCR, 4 liveness.
 */
public class DurationEvent {
    public long startTime;
    public long endTime;
    public int type;

    public DurationEvent(long startTime, long endTime, int type) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }
}
