/*
 * Serializable notification record with public string fields, created empty, with three values, or
 * with four values.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class NotifyInfo implements Serializable {

    public NotifyInfo() {

    }

    public NotifyInfo(String userId, String status, String type, String desc) {
        this.userId = userId;
        this.status = status;
        this.type = type;
        this.desc = desc;
    }

    /**
     * Same as the four-argument form without userId, which stays null. url and jumpInner are left
     * null by all three constructors.
     */
    public NotifyInfo(String status, String type, String desc) {
        this.status = status;
        this.type = type;
        this.desc = desc;
    }

    public String userId;
    public String status;
    public String type;
    public String desc;
    public String url;
    public String jumpInner;
}
