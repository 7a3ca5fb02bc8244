package com.evsania.hcreditlow.model;

import java.io.Serializable;

/**
 * One instalment of a bill, as BillListChildRequest fills it from repayYesList / repayNotList.
 */
public class BillItem implements Serializable {
    public String repayId;
    public int lateDays;
    public int repayPeriod;
    /**
     * 0 not started, 1/2 due, 3 overdue, 4 finished.
     */
    public int clientRepayStatus;
    public String repayTime;
    public double totalAmount;
}
