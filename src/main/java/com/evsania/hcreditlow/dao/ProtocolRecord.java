package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * Cached agreement links; type "2" holds the Lakala open-account agreements.
 */
@Table(name = "Protocols")
public class ProtocolRecord extends SugarRecord {
    @Column(name = "type")
    public String type;
    @Column(name = "name")
    public String name;
    @Column(name = "url")
    public String url;

    public ProtocolRecord() {
    }

    public ProtocolRecord(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }
}
