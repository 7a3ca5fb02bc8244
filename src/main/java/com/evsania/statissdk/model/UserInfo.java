/*
 * Serializable base holding the mobile number and account id that the record classes inherit.
 */
package com.evsania.statissdk.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * 登录的手机号
     */
    public String mobile;

    /**
     * 登录的用户标识
     */
    public String accountId;
}
