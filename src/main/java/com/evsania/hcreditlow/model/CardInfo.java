/*
 * Serializable card record with public fields. It is built either empty or from a name, a number,
 * two image ids and an int entry type.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class CardInfo implements Serializable {

    public CardInfo(){}

    /**
     * Sets only the five arguments; id, the four URL fields, starttime and endtime stay null until
     * assigned.
     */
    public CardInfo(String cardname, String cardno, String posimageid, String oppimageid, int entertype) {
        this.cardname = cardname;
        this.cardno = cardno;
        this.posimageid = posimageid;
        this.oppimageid = oppimageid;
        this.entertype = entertype;
    }

    public String id;
    public String cardname;
    public String cardno;
    public String posimageid;
    public String oppimageid;
    public String posimageurl;
    public String oppimageurl;
    public String posimagethumurl;
    public String oppimagethumurl;
    public int entertype;
    public String starttime;
    public String endtime;

}
