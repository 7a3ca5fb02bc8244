/*
 * Sugar ORM entity for the OperationsAdTipsRecord table, keeping an int count for each user, ad id
 * and date string.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 每日广告投放记录表
 */
@Table(name="OperationsAdTipsRecord")
public class OperationsAdTipsRecord extends SugarRecord{
    @Column(name="userId")
    public String userId;

    @Column(name="operationsAdId")
    public String operationsAdId;

    /**
     * date is a String, so lookups by day must use the same text format it was saved with.
     */
    @Column(name="date")
    public String date;

    @Column(name="count")
    public int count;

    public OperationsAdTipsRecord() {
    }

    public OperationsAdTipsRecord(String userId,String operationsAdId,String date,int count){
        this.userId = userId;
        this.operationsAdId = operationsAdId;
        this.date = date;
        this.count = count;
    }
}
