/*
 * Sugar ORM entity for one row of the SystemMsg table, with message text, an int type and an int
 * order number. It is Serializable, so it can be serialized as well as saved.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

@Table(name = "SystemMsg")
public class SystemMsgRecord extends SugarRecord implements Serializable {
    @Column(name = "msgcontent")
    public String msgcontent;
    @Column(name = "msgtype")
    public int msgtype;
    @Column(name = "orderno")
    public int orderno;

    public SystemMsgRecord() {
    }

    public SystemMsgRecord(String msgcontent, int msgtype, int orderno) {
        this.msgcontent = msgcontent;
        this.msgtype = msgtype;
        this.orderno = orderno;
    }
}
