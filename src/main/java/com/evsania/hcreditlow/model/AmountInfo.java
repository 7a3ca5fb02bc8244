/*
 * Groups a product code and name with double minimum, maximum and rate values; nothing here checks
 * that the minimum is at most the maximum.
 */
package com.evsania.hcreditlow.model;

public class AmountInfo {
    public String productCode;
    public String productName;
    public double minAmount;
    public double maxAmount;
    public double rate;
}
