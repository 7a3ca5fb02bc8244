/*
 * Sugar ORM entity that stores one user address row in the AddressUsers table, tied to an account
 * by accountId, with each public field saved under the column named in its annotation. The
 * six-argument constructor sets the location fields and addrtype. The ten-argument constructor
 * chains to it and then adds the company fields.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "AddressUsers")
public class AddressUserRecord extends SugarRecord {
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "addrarea")
    public String addrarea;
    @Column(name = "addrcity")
    public String addrcity;
    @Column(name = "addrprovince")
    public String addrprovince;
    @Column(name = "fulladdr")
    public String fulladdr;
    @Column(name = "addrtype")
    public int addrtype;
    @Column(name = "companyzone")
    public String companyzone;
    @Column(name = "comptelephone")
    public String comptelephone;
    @Column(name = "compextensionnum")
    public String compextensionnum;
    @Column(name = "companyname")
    public String companyname;
    /**
     * The String id is saved under the column addressId, not under a column named id.
     */
    @Column(name = "addressId")
    public String id;
    @Column(name = "income")
    public String income;
    @Column(name = "email")
    public String email;

    /**
     * Sugar ORM needs this no-argument constructor to build records when it loads rows.
     */
    public AddressUserRecord(){}

    public AddressUserRecord(String accountId, String addrarea, String addrcity, String addrprovince, String fulladdr,  int addrtype) {
        this.accountId = accountId;
        this.addrarea = addrarea;
        this.addrcity = addrcity;
        this.addrprovince = addrprovince;
        this.fulladdr = fulladdr;
        this.addrtype = addrtype;
    }

    public AddressUserRecord(String accountId, String addrarea, String addrcity, String addrprovince, String fulladdr, int addrtype, String companyzone, String comptelephone
            , String compextensionnum, String companyname) {
        // Delegating first means both constructors set the location fields and addrtype the same
        // way.
        this(accountId, addrarea, addrcity, addrprovince, fulladdr, addrtype);
        this.companyzone = companyzone;
        this.comptelephone = comptelephone;
        this.compextensionnum = compextensionnum;
        this.companyname = companyname;
    }
}
