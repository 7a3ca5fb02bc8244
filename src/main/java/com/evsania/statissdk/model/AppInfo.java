/*
 * Application action record that adds an app id, an integer action type, an action time string, a
 * remark and the previous page code to UserInfo.
 */
package com.evsania.statissdk.model;

public class AppInfo extends UserInfo {

    //应用标识
    public String appId;

    //动作类型
    public int actionType;

    //动作时间
    public String actionTime;

    public String remark;

    public String sourcePageCode;

    public AppInfo() {
    }

    /**
     * Sets only the app id, action type and action time, so the remaining fields stay null.
     */
    public AppInfo(String appId, int actionType, String actionTime) {
        this.appId = appId;
        this.actionType = actionType;
        this.actionTime = actionTime;
    }

}
