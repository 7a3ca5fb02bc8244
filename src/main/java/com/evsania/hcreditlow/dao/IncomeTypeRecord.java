/*
 * Sugar ORM entity for one row of the IncomeType table; the field orderNo is stored in the column
 * orderno, and code and name are plain strings.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "IncomeType")
public class IncomeTypeRecord extends SugarRecord {
    @Column(name = "orderno")
    public int orderNo;
    @Column(name = "code")
    public String code;
    @Column(name = "name")
    public String name;

    public IncomeTypeRecord() {
    }

    public IncomeTypeRecord(int orderNo, String code, String name) {
        this.orderNo = orderNo;
        this.code = code;
        this.name = name;
    }
}
