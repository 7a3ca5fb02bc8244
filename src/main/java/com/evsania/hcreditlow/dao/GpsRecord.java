/*
 * Sugar ORM entity for one location row in the GpsInfo table, with every field, including the
 * coordinates and the time, stored as a String. It declares no constructor, so only the implicit
 * no-argument one exists and fields are assigned directly.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * GPS
 */
@Table(name = "GpsInfo")
public class GpsRecord extends SugarRecord {
    @Column(name = "longitude")
    public String longitude;
    @Column(name = "city")
    public String city;
    @Column(name = "areacode")
    public String areacode;
    @Column(name = "latitude")
    public String latitude;
    @Column(name = "content")
    public String content;
    @Column(name = "type")
    public String type;
    @Column(name = "locationtime")
    public String locationtime;
}
