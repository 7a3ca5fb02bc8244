/*
 * Event record that adds an event code, parameters, a timestamp string and the previous page code
 * to UserInfo.
 */
package com.evsania.statissdk.model;

import java.util.Date;

public class EventInfo extends UserInfo {

    /**
     * 事件码
     */
    public String eventCode;

    /**
     * 事件参数
     */
    public String eventParams;

    /**
     * 事件时间
     */
    public String eventTime;

    /**
     * 前一页面码
     */
    public String sourcePageCode;

    public EventInfo(){}
    public EventInfo(String eventCode,String eventParams,String sourcePageCode){
        this.eventCode=eventCode;
        this.eventParams=eventParams;
        // Records the creation time as epoch milliseconds written as a decimal string; the
        // no-argument constructor leaves eventTime null.
        this.eventTime=String.valueOf(new Date().getTime());
        this.sourcePageCode=sourcePageCode;


    }
}
