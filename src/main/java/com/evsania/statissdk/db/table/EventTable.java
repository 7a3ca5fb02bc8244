/*
 * Serializable record of one analytics event: its code and parameters, the preceding event's code
 * and parameters, an exception message, an integer type, the user's mobile and account, visit
 * timing and result, and a remark.
 */
package com.evsania.statissdk.db.table;

import java.io.Serializable;

public class EventTable implements Serializable{

    /**
     * 事件码
     */
    public String eventCode;

    /**
     * 事件的参数
     */
    public String eventParams;

    /**
     * 异常的信息
     */
    public String exception;

    /**
     * 源事件码
     */
    public String sourceEventCode;

    /**
     * 源事件参数
     */
    public String sourceEventParams;

    /**
     * 类型
     */
    public int type;

    public String mobile;

    public String accountId;

    public String remark;

    public String visitDuration;

    public String visitStartTime;

    public String visitEndTime;

    public String visitResult;
}
