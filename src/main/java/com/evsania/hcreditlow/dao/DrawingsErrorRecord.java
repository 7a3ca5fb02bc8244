/*
 * Sugar ORM entity for the DrawingsError table, holding a failure count for an account on a given
 * day.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 每天提现失败记录
 */
@Table(name="DrawingsError")
public class DrawingsErrorRecord extends SugarRecord{
    @Column(name="accountId")
    public String accountId;
    /**
     * day is an int here, unlike the String day in CloseAccountRecord.
     */
    @Column(name="day")
    public int day;
    @Column(name="errorCount")
    public int errorCount;

    public DrawingsErrorRecord() {
    }

    public DrawingsErrorRecord(String accountId,int day,int errorCount){
        this.accountId = accountId;
        this.day = day;
        this.errorCount = errorCount;
    }
}
