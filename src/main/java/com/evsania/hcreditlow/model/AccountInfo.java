/*
 * Holds seven double amounts behind plain getters and setters. Each starts at 0.0 and takes any
 * value, negative, NaN or infinite included, and the class does no arithmetic on them itself.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class AccountInfo implements Serializable {

    /**
     * These are binary doubles, so sums built from them carry rounding error: 0.1 + 0.2 gives
     * 0.30000000000000004, which means totals shown to a user need rounding first.
     */
    private double hospital;
    private double live;
    private double other;
    private double otherIncome;
    private double salaryIncome;
    private double social;
    private double traffic;

    public double getHospital() {
        return hospital;
    }

    public void setHospital(double hospital) {
        this.hospital = hospital;
    }

    public double getLive() {
        return live;
    }

    public void setLive(double live) {
        this.live = live;
    }

    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public double getOtherIncome() {
        return otherIncome;
    }

    public void setOtherIncome(double otherIncome) {
        this.otherIncome = otherIncome;
    }

    public double getSalaryIncome() {
        return salaryIncome;
    }

    public void setSalaryIncome(double salaryIncome) {
        this.salaryIncome = salaryIncome;
    }

    public double getSocial() {
        return social;
    }

    public void setSocial(double social) {
        this.social = social;
    }

    public double getTraffic() {
        return traffic;
    }

    public void setTraffic(double traffic) {
        this.traffic = traffic;
    }
}
