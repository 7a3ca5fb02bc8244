/*
 * Sugar ORM entity for the CloseAccount table, storing for each account a day string, a click
 * counter and an endTime long.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name="CloseAccount")
public class CloseAccountRecord extends SugarRecord {
    @Column(name="accountId")
    public String accountId;
    @Column(name="day")
    public String day;
    @Column(name="clickCount")
    public int clickCount;
    /**
     * A long column that the constructor copies unchanged.
     */
    @Column(name="endTime")
    public long endTime;
    public CloseAccountRecord() {
    }

    public CloseAccountRecord(String accountId,String day,int clickCount,long endTime){
        this.accountId = accountId;
        this.day = day;
        this.clickCount = clickCount;
        this.endTime = endTime;
    }
}
