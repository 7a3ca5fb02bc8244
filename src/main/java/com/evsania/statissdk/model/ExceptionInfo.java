/*
 * Exception record extending UserInfo; its code is F001 unless reassigned.
 */
package com.evsania.statissdk.model;

public class ExceptionInfo extends UserInfo{

    //异常码,默认为F001
    public String exceptionCode="F001";
    //异常时间
    public String exceptionTime;
    //异常信息
    public String exceptionInfo;
}
