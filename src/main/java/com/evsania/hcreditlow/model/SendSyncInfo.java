/*
 * Serializable option with name, code, desc, tips and link strings, plus an isSelected flag that
 * starts false.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

public class SendSyncInfo implements Serializable {

    public String name;
    public String code;
    public String desc;//和后台交互使用
    public String tips;//展示使用
    public String link;//相关链接

    public boolean isSelected;
}
