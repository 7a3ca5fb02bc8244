package com.evsania.hcreditlow.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The instalments under one bill with its late-fee totals. repayMap key 1 holds the repaid
 * instalments, key 2 the unpaid ones; a key is absent when its list is empty.
 */
public class OrderMapInfo implements Serializable {
    public int nowLateDays;
    public double nowLateFeeAmount;
    public int totalLateDays;
    public double returnedLateFeeAmount;
    public Map<Integer, List<BillItem>> repayMap;
}
