/*
 * Mutable holder of a transfer's total and completed sizes, with a toString showing both.
 */
package com.evsania.hcreditlow.platform.api.base;

public class TransferProgress {
    public long totalSize;
    public long completeSize;


    @Override
    public String toString() {
        return "completeSize=" + completeSize +
                " totalSize=" + totalSize;
    }
}
