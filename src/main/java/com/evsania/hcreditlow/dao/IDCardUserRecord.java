/*
 * Sugar ORM entity for an ID card bound to a user in the IDCardUsers table. It holds the holder's
 * name and number, the entry type, media ids and URLs for both sides of the card, and two change
 * flags. It is Serializable and keyed by accountId.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * 用户绑定身份证列表
 */
@Table(name = "IDCardUsers")
public class IDCardUserRecord extends SugarRecord implements Serializable {
    @Column(name = "accountId")
    public String accountId;
    //    姓名
    @Column(name = "cardname")
    public String cardname;
    //    身份证号
    @Column(name = "cardno")
    public String cardno;
    //    录入方式
    @Column(name = "entertype")
    public int entertype;

    @Column(name = "posimageid")
    public String posimageid;

    @Column(name = "oppimageid")
    public String oppimageid;

    @Column(name = "posimageurl")
    public String posimageurl;

    @Column(name = "oppimageurl")
    public String oppimageurl;

    @Column(name = "posimagethumurl")
    public String posimagethumurl;

    @Column(name = "oppimagethumurl")
    public String oppimagethumurl;
    //    是否更新过
    @Column(name = "isModify")
    public boolean isModify = true;
    // 是否更新过图片
    @Column(name = "isModifyImages")
    public boolean isModifyImages = true;
    //    证件ID
    @Column(name = "idcardId")
    public String id;

    /**
     * captype is a String column that no constructor sets.
     */
    @Column(name = "captype")
    public String captype;

    public IDCardUserRecord() {
    }

    /**
     * Sets the account, the card details and the two image ids only; isModify and isModifyImages
     * keep their true defaults, while the URLs, id and captype stay null.
     */
    public IDCardUserRecord(String accountId, String cardno, String cardname, int entertype, String posimageid, String oppimageid) {
        this.accountId = accountId;
        this.cardno = cardno;
        this.cardname = cardname;
        this.entertype = entertype;
        this.posimageid = posimageid;
        this.oppimageid = oppimageid;
    }

}
