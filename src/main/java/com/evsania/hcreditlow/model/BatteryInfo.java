/*
 * Serializable battery reading with public fields and a readable toString. It can be built empty,
 * with fields left null or zero, or from all four values at once.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class BatteryInfo implements Serializable {

    public BatteryInfo() {

    }

    public BatteryInfo(String powertime, int level, int voltage, double temperature) {
        this.powertime = powertime;
        this.level = level;
        this.voltage = voltage;
        this.temperature = temperature;
    }

    public String powertime;
    public int level;
    public int voltage;
    public double temperature;


    @Override
    public String toString() {
        // Builds the text by concatenation: powertime "t", level 80, voltage 4100 and temperature
        // 30.5 give BatteryInfo{powertime='t', level=80, voltage=4100, temperature=30.5}. A null
        // powertime prints as 'null'.
        return "BatteryInfo{" +
                "powertime='" + powertime + '\'' +
                ", level=" + level +
                ", voltage=" + voltage +
                ", temperature=" + temperature +
                '}';
    }
}
