/*
 * Sugar ORM entity for one row of the NoticeRecord table, holding a URL, summary text and an int
 * type.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "NoticeRecord")
public class NoticeRecord extends SugarRecord {
    @Column(name = "url")
    public String url;
    @Column(name = "type")
    public int type;
    @Column(name = "summary")
    public String summary;

    public NoticeRecord(){}

    /**
     * Takes url, summary and type in that order.
     */
    public NoticeRecord(String url, String summary, int type){
        this.url = url;
        this.summary = summary;
        this.type = type;
    }
}
