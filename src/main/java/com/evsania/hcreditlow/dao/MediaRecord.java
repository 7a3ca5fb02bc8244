/*
 * Sugar ORM entity for one media item of an account in the Medias table, holding an id, an int
 * type, a URL and a thumbnail URL.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 媒体
 */
@Table(name = "Medias")
public class MediaRecord extends SugarRecord {
    @Column(name = "accountId")
    public String accountId;
    //    媒体ID
    @Column(name = "mediaid")
    public String mediaid;
    //    媒体类型
    @Column(name = "mediatype")
    public int mediatype;
    //    媒体URL
    @Column(name = "mediaurl")
    public String mediaurl;
    //    媒体缩略图URL
    @Column(name = "mediathumurl")
    public String mediathumurl;
    /**
     * The String id is saved under the primaryId column.
     */
    @Column(name = "primaryId")
    public String id;

    public MediaRecord() {
    }

    /**
     * Leaves mediathumurl and id null, so they must be assigned before saving if they are needed.
     */
    public MediaRecord(String accountId, String mediaid, int mediatype, String mediaurl) {
        this.accountId = accountId;
        this.mediaid = mediaid;
        this.mediatype = mediatype;
        this.mediaurl = mediaurl;
    }
}
