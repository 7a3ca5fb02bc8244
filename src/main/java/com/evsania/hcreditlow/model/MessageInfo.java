/*
 * Serializable message record with public fields, created empty or from seven of its eight values.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    public MessageInfo() {

    }

    /**
     * Sets every field except msgsummary, which stays null until assigned separately.
     */
    public MessageInfo(String usermsgid, String msgtitle, String msgimgurl, String msgopenurl, int msgtype, int readflag, String createtime) {
        this.usermsgid = usermsgid;
        this.msgtitle = msgtitle;
        this.msgimgurl = msgimgurl;
        this.msgopenurl = msgopenurl;
        this.msgtype = msgtype;
        this.readflag = readflag;
        this.createtime = createtime;
    }

    public String usermsgid;
    public String msgtitle;
    public String msgsummary;
    public String msgimgurl;
    public String msgopenurl;
    public int msgtype;
    public int readflag;
    public String createtime;
}
