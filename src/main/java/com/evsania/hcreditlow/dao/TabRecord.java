/*
 * Sugar ORM entity for one bottom tab in the Tabs table, holding its int position, its name, and
 * icon strings for the selected and unselected states.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 首页BottomTab
 */
@Table(name="Tabs")
public class TabRecord extends SugarRecord{
    @Column(name="position")
    public int position;
    @Column(name="icon_select")
    public String icon_select;
    @Column(name="icon_unselect")
    public String icon_unselect;
    @Column(name="name")
    public String name;

    public TabRecord() {
    }

    /**
     * Sets all four fields; the empty constructor leaves them null or 0.
     */
    public TabRecord(int position,String icon_select,String icon_unselect,String name) {
        this.position = position;
        this.icon_select = icon_select;
        this.icon_unselect = icon_unselect;
        this.name = name;
    }


}
