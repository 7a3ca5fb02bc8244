package com.evsania.statissdk.model;

/**
 * 打开页面
 */
public class PageInfo extends UserInfo {

    /**
     * 当前页面Code
     */
    public String pageCode;

    /**
     * 当前页面的名字
     */
    public String pageName;

    /**
     * 上一页面的code
     */
    public String sourcePageCode;

    /**
     * 上一页面的名字
     */
    public String sourcePageName;

    /**
     * 页面开始时间
     */
    public String pageStartTime;

    /**
     * 页面结束时间
     */
    public String pageEndTime;

    /**
     * 访问时长
     */
    public String visitDuration;

    /**
     * 上一页面的参数
     */
    public String sourcePageParams;

    /**
     * 页面参数
     */
    public String pageParams;

}
