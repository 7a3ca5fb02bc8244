/*
 * Serializable set of bank-card fields, mostly strings. The validity period is also kept as a
 * String, so any day count must be parsed before use.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class BankInfo implements Serializable {

    public String id;
    public String bankname;
    public String banknumber;
    public String bankcode;
    public String opencity;
    public String openprovince;

    public String bankBackground;
    public String bankLogo;

    public String validityday;//已获取授信额度有效期(天)
    public int banktype;
    /**
     * Nothing here compares modifynum with limitmodifynum; both start at 0 and accept any int.
     */
    public int modifynum;//已更换过的次数
    public int limitmodifynum;//可以更换的总次数
    public String repayday; //已申请过任务的还款日
}
