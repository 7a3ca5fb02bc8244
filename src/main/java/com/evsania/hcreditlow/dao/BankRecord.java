/*
 * Sugar ORM entity for one bank row in the Banks table, holding a code, a name, a sort order,
 * images, a type and flags. The seven-argument constructor leaves loanproducttype null, and the
 * eight-argument constructor sets every field.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 银行
 */
@Table(name = "Banks")
public class BankRecord extends SugarRecord {
    @Column(name = "bankcode")
    public String bankcode;
    @Column(name = "bankname")
    public String bankname;
    @Column(name = "orderno")
    public int orderno;
    @Column(name = "background")
    public String background;
    @Column(name = "icon")
    public String icon;
    @Column(name = "banktype")
    public int banktype;
    @Column(name = "commonflag")
    public int commonflag;
    @Column(name = "loanproducttype")
    public String loanproducttype;

    public BankRecord() {
    }

    /**
     * The argument order is banktype, icon, background, which differs from the field order, so
     * callers must pass icon before background.
     */
    public BankRecord(String bankcode, String bankname, int orderno, int banktype, String icon, String background, int commonflag) {
        this.bankcode = bankcode;
        this.bankname = bankname;
        this.orderno = orderno;
        this.background = background;
        this.icon = icon;
        this.banktype = banktype;
        this.commonflag = commonflag;
    }

    /**
     * Repeats the assignments of the seven-argument constructor instead of chaining to it, then
     * also sets loanproducttype.
     */
    public BankRecord(String bankcode, String bankname, int orderno, int banktype, String icon, String background, int commonflag,String loanproducttype) {
        this.bankcode = bankcode;
        this.bankname = bankname;
        this.orderno = orderno;
        this.background = background;
        this.icon = icon;
        this.banktype = banktype;
        this.commonflag = commonflag;
        this.loanproducttype = loanproducttype;
    }
}
