/*
 * Sugar ORM entity for the OperationsAd table, storing for each user an ad id, its URL and two int
 * settings, promptrate and times, all set by the five-argument constructor.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 根据后台推广规则广告表存储
 */
@Table(name="OperationsAd")
public class OperationsAdRecord extends SugarRecord{
    @Column(name="userId")
    public String userId;

    @Column(name="operationsAdId")
    public String operationsAdId;

    @Column(name="url")
    public String url;

    @Column(name="promptrate")
    public int promptrate;

    @Column(name="times")
    public int times;

    /**
     * Sugar ORM uses this empty constructor when it loads rows.
     */
    public OperationsAdRecord() {
    }

    public OperationsAdRecord(String userId,String operationsAdId,String url,int promptrate,int times){
        this.userId = userId;
        this.operationsAdId = operationsAdId;
        this.url = url;
        this.promptrate = promptrate;
        this.times = times;
    }
}
