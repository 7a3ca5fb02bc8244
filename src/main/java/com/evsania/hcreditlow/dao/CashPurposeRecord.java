/*
 * Sugar ORM entity for one row of the CashPurposes table: a code, a display name and an int order
 * number, all set by the three-argument constructor.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 提现目的
 */
@Table(name = "CashPurposes")
public class CashPurposeRecord extends SugarRecord {
    @Column(name = "purposecode")
    public String purposecode;
    @Column(name = "purposename")
    public String purposename;
    @Column(name = "orderno")
    public int orderno;

    public CashPurposeRecord() {
    }

    public CashPurposeRecord(String purposecode, String purposename, int orderno) {
        this.purposecode = purposecode;
        this.purposename = purposename;
        this.orderno = orderno;
    }
}
