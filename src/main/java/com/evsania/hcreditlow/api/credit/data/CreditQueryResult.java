/*
 * Groups stored user records returned by a credit query: contact, address and media lists plus one
 * ID card record and one bank record, all null until filled.
 */
package com.evsania.hcreditlow.api.credit.data;

import com.evsania.hcreditlow.dao.AddressUserRecord;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.dao.ContactRecord;
import com.evsania.hcreditlow.dao.IDCardUserRecord;
import com.evsania.hcreditlow.dao.MediaRecord;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

import java.util.List;

public class CreditQueryResult extends CommonResult {
    public List<ContactRecord> contactRecordList;
    public List<AddressUserRecord> addressUserRecordList;
    public List<MediaRecord> mediaRecordList;
    public IDCardUserRecord idCardUserRecord;
    public BankUserRrecord bankUserRrecord;

    public CreditQueryResult() {

    }
}
