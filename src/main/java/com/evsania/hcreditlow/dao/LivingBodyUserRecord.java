/*
 * Sugar ORM entity in the LivingBodyUser table that links an account to a media id, its URL and
 * its thumbnail URL.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "LivingBodyUser")
public class LivingBodyUserRecord extends SugarRecord {
    /**
     * The String id is saved under the livingId column.
     */
    @Column(name = "livingId")
    public String id;
    @Column(name = "accountId")
    public String accountId;
    @Column(name = "mediaId")
    public String mediaid;
    @Column(name = "url")
    public String url;
    @Column(name = "thumurl")
    public String thumurl;

    public LivingBodyUserRecord() {
    }

    /**
     * Takes mediaid before accountId; url, thumurl and id stay null.
     */
    public LivingBodyUserRecord(String mediaid, String accountId){
        this.mediaid = mediaid;
        this.accountId = accountId;
    }

}
