/*
 * Serializable record of one app version's details with public fields. It can only be made through
 * its eight-argument constructor, since no no-arg constructor exists.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    public String versionno;
    public String versionname;
    public String downloadUrl;
    public int force;
    public int deviceType;
    public String updateDesc;
    public int promptRate;
    public String updatetime;

    /**
     * Parameter order differs from field order, with updateDesc coming fourth, before force. The
     * first four parameters are all Strings, so swapping two of them still compiles and stores the
     * wrong text.
     */
    public VersionInfo(String versionno, String versionname, String downloadUrl, String updateDesc, int force, int deviceType, int promptRate, String updatetime) {
        this.versionno = versionno;
        this.versionname = versionname;
        this.downloadUrl = downloadUrl;
        this.force = force;
        this.deviceType = deviceType;
        this.updateDesc = updateDesc;
        this.promptRate = promptRate;
        this.updatetime = updatetime;
    }
}
