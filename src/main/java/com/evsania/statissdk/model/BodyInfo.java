package com.evsania.statissdk.model;

import java.io.Serializable;

//请求的 body
public class BodyInfo implements Serializable{

    //应用渠道
    public String source;

    /**
     * 登录的手机号
     */
    public String mobile;

    /**
     * 登录的用户标识
     */
    public String accountId;

    //访问时长
    public String visitDuration;

    //访问开始时间
    public String visitStartTime;

    //访问结束时间
    public String visitEndTime;

    //访问结果
    public String visitReuslt;
    /**
     * 当前事件的参数
     */
    public String currentEventParams;

    /**
     * 上一事件code
     */
    public String sourceEventCode;

    /**
     * 上一事件的参数
     */
    public String sourceEventParams;

    /**
     * 当前事件code
     */
    public String currentEventCode;
    //备注
    public String remark;

}
