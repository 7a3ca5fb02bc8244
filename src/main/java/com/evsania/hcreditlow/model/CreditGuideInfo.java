/*
 * Serializable bean with four private strings, each reachable only through its getter and setter.
 * All start null, and the setters store whatever they are given, null included, with no checks.
 */
package com.evsania.hcreditlow.model;

import java.io.Serializable;

/**
 * 限额，底部信息
 */
public class CreditGuideInfo implements Serializable{
    private String title;
    private String titleUrl;
    private String content;
    private String decTitle;

    public String getContent() {
        return content;
    }

    public String getDecTitle() {
        return decTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDecTitle(String decTitle) {
        this.decTitle = decTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }
}
