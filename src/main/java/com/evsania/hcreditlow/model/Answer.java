/*
 * Serializable answer entry made of two strings and an int order number, all public fields.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class Answer implements Serializable {

    public String bocanswercode;
    public String itemcontent;
    public int orderno;

}
