/*
 * Sugar ORM entity for one bank card bound to a user, stored in the BankUsers table and keyed by
 * accountId. It implements Serializable, so instances can go through Java serialization as well as
 * being saved.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * 用户绑定银行卡列表
 */
@Table(name = "BankUsers")
public class BankUserRrecord extends SugarRecord implements Serializable{
    //银行卡对应用户
    @Column(name = "accountId")
    public String accountId;
    //    银行代码
    @Column(name = "bankCode")
    public String bankCode;
    //    绑定的银行卡号
    @Column(name = "bankNumber")
    public String bankNumber;
    //    开户行名称
    @Column(name = "bankName")
    public String bankName;
    //    银行卡类型
    @Column(name = "bankType")
    public int bankType;
    //    开户行省
    @Column(name = "openProvince")
    public String openProvince;
    //    开户行市
    @Column(name = "openCity")
    public String openCity;
    //    ID
    @Column(name="bankId")
    public String id;
    //    银行logo
    @Column(name="bankLogo")
    public String bankLogo;
    //    银行背景图
    @Column(name="bankBackground")
    public String bankBackground;
    /**
     * Empty constructor for Sugar ORM; every field stays null or 0 until it is set.
     */
    public BankUserRrecord() {
    }

    /**
     * Sets the account, bank and opening-location fields only; id, bankLogo and bankBackground
     * stay null and must be assigned separately.
     */
    public BankUserRrecord(String accountId, String bankCode, String bankNumber, String bankName, int bankType, String openProvince, String openCity) {
        this.accountId = accountId;
        this.bankCode = bankCode;
        this.bankNumber = bankNumber;
        this.bankName = bankName;
        this.bankType = bankType;
        this.openProvince = openProvince;
        this.openCity = openCity;
    }
}
