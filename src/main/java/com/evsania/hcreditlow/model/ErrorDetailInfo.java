/*
 * Serializable pair of a code string and its description.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class ErrorDetailInfo implements Serializable {

    public String code;//errorDesMap key
    public String desc;
}
