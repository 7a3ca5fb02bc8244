/*
 * Sugar ORM entity for one row of the Statistics table, holding an event id, a result and a start
 * time, all as Strings.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 统计
 */
@Table(name = "Statistics")
public class StatisticsRecord extends SugarRecord {
    @Column(name = "eventid")
    public String eventid;
    @Column(name = "result")
    public String result;
    @Column(name = "starttime")
    public String starttime;

    public StatisticsRecord() {
    }

    /**
     * Takes starttime before result, the reverse of the field order.
     */
    public StatisticsRecord(String eventid, String starttime, String result) {
        this.eventid = eventid;
        this.result = result;
        this.starttime = starttime;
    }
}
