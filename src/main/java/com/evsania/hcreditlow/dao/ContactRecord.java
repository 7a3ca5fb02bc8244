/*
 * Sugar ORM entity for one contact of a user, stored in the Contacts table with a name, a phone
 * and an int type, and keyed by accountId. It is Serializable, so instances can be serialized as
 * well as saved.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * 联系人
 */
@Table(name = "Contacts")
public class ContactRecord extends SugarRecord implements Serializable{
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "contactname")
    public String contactname;
    @Column(name = "contactphone")
    public String contactphone;
    @Column(name = "contacttype")
    public int contacttype;
    /**
     * The String id is saved under the contactId column, and the four-argument constructor leaves
     * it null.
     */
    @Column(name = "contactId")
    public String id;

    public ContactRecord() {
    }

    public ContactRecord(String accountId, String contactname, String contactphone, int contacttype) {
        this.accountId = accountId;
        this.contactname = contactname;
        this.contactphone = contactphone;
        this.contacttype = contacttype;
    }
}
