/*
 * Pairs a success flag with a byte array. The constructor keeps the caller's array itself rather
 * than a copy, so later writes to that array show through here.
 */
package com.evsania.hcreditlow.model;

public class BinaryResult {
    public boolean success;
    public byte[] data;

    public BinaryResult() {}

    public BinaryResult(boolean success, byte[] data) {
        this.success = success;
        this.data = data;
    }
}
