/*
 * Four public strings for a link entry: code, name, icon and url.
 */
package com.evsania.hcreditlow.model;

public class LinkInfo {
    public String code;
    public String name;
    public String icon;
    public String url;
}
