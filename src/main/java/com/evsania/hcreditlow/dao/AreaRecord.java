/*
 * Sugar ORM entity for one row of the Areas table, holding a code, a name, a level, an order
 * number and a parent code, all set by the five-argument constructor.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 地区
 */
@Table(name = "Areas")
public class AreaRecord extends SugarRecord {
    @Column(name = "areacode")
    public String areacode;
    @Column(name = "areaname")
    public String areaname;
    @Column(name = "datalevel")
    public int datalevel;
    @Column(name = "orderno")
    public int orderno;
    @Column(name = "parentcode")
    public String parentcode;

    /**
     * Sugar ORM needs this constructor to create instances when it loads rows.
     */
    public AreaRecord() {
    }

    public AreaRecord(String areacode, String areaname, int datalevel, int orderno, String parentcode) {
        this.areacode = areacode;
        this.areaname = areaname;
        this.datalevel = datalevel;
        this.orderno = orderno;
        this.parentcode = parentcode;
    }
}
