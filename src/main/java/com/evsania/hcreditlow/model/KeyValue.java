/*
 * Mutable string pair with public fields, built either empty or from a key and a value.
 */
package com.evsania.hcreditlow.model;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue() {

    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
