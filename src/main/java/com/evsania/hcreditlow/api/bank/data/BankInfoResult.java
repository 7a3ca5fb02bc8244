/*
 * Holds bank card details for one card, plus repayment-day, time-range and validity fields, on top
 * of the shared result fields from CommonResult.
 */
package com.evsania.hcreditlow.api.bank.data;

import com.evsania.hcreditlow.platform.api.base.CommonResult;

public class BankInfoResult extends CommonResult {
    public String bankno;
    public String bankname;
    public String bankcode;
    public String openprovince;
    public String opencity;
    public String id;
    public String repayday;
    public String starttime;
    public String endtime;
    public String validityday;
    /**
     * operateType starts at 1 unless a caller changes it.
     */
    public int operateType = 1;
    public int banktype;

    public BankInfoResult() {

    }

    /**
     * Sets only card number, bank code and opening province and city; the other strings stay null
     * and banktype stays zero.
     */
    public BankInfoResult(String bankno, String bankcode, String openprovince, String opencity) {
        this.bankno = bankno;
        this.bankcode = bankcode;
        this.openprovince = openprovince;
        this.opencity = opencity;
    }
}
