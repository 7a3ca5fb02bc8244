/*
 * Serializable holder of five identity-card strings, with the birth date kept as text in the field
 * brithday.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class IDCardInfo implements Serializable {

    public String cardName;//姓名
    public String cardNo;//身份证号
    public String sex;
    public String address;//身份证地址
    public String brithday;
}
