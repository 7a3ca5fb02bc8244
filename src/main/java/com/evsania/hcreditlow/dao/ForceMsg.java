/*
 * Sugar ORM entity for one row of the ForceMsg table, holding a title, content text and an int
 * promptrate, all set by the three-argument constructor.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

@Table(name = "ForceMsg")
public class ForceMsg extends SugarRecord {
    @Column(name = "content")
    public String content;
    @Column(name = "promptrate")
    public int promptrate;
    @Column(name = "title")
    public String title;

    public ForceMsg() {
    }

    public ForceMsg(String content, int promptrate, String title) {
        this.content = content;
        this.promptrate = promptrate;
        this.title = title;
    }
}
