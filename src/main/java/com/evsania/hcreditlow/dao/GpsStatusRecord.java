/*
 * Sugar ORM entity in the GpsStatus table that records, for each account, whether location data
 * has been uploaded, plus two static helpers. setUpload saves a new row marked true. isUpload
 * reads the first row found for the account.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.util.List;

/**
 * GPS是否已经上传标识
 */
@Table(name = "GpsStatus")
public class GpsStatusRecord extends SugarRecord {
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "is_upload")
    public boolean isUpload;

    public GpsStatusRecord(){}

    public GpsStatusRecord(String accountId, boolean isUpload){
        this.accountId = accountId;
        this.isUpload = isUpload;
    }

    /**
     * Returns false when no row matches, for example before setUpload has ever been called for
     * that account.
     */
    public static boolean isUpload(String accountId){

        List<GpsStatusRecord> list = find(GpsStatusRecord.class, "accountId = ?", accountId);

        if(list != null && list.size() > 0){
            GpsStatusRecord record = list.get(0);

            return record.isUpload;
        }else {
            return false;
        }
    }

    public static void setUpload(String accountId){

        new GpsStatusRecord(accountId, true).save();
    }


}
