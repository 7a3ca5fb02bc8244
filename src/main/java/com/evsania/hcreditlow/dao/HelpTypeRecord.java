/*
 * Sugar ORM entity for one row of the HelpTypeRecord table, holding an id string, an int typecode
 * and a name.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "HelpTypeRecord")
public class HelpTypeRecord extends SugarRecord {
    @Column(name = "helptypeid")
    public String helptypeid;
    @Column(name = "typename")
    public String typename;
    @Column(name = "typecode")
    public int typecode;

    public HelpTypeRecord() {
    }

    /**
     * The parameters come in the order id, code, name, which differs from the field order.
     */
    public HelpTypeRecord(String helptypeid, int typecode, String typename){
       this.typecode = typecode;
       this.typename = typename;
       this.helptypeid = helptypeid;
    }
}
