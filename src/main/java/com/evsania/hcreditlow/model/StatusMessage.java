/*
 * Plain holder of an int type with title and content strings.
 */
package com.evsania.hcreditlow.model;

public class StatusMessage {
    public int type;
    public String title;//标题状态
    public String content;//内容状态
}
