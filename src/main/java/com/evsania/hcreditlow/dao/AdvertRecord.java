/*
 * Sugar ORM entity for one advert row in the Adverts table, holding the image, the text, the click
 * target and the display settings. The nine-argument constructor fills every field except
 * position.
 */
package com.evsania.hcreditlow.dao;

import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Table;

/**
 * 广告
 */
@Table(name = "Adverts")
public class AdvertRecord extends SugarRecord {
    //    广告类型
    @Column(name = "adverttype")
    public int adverttype;
    //    广告图片url
    @Column(name = "adverturl")
    public String adverturl;
    //    广告文字
    @Column(name = "content")
    public String content;
    //    点击后打开的链接或电话号码
    @Column(name = "opencontent")
    public String opencontent;
    //    点击后打开的方式
    @Column(name = "openmode")
    public int openmode;
    //    显示优先级
    @Column(name = "priority")
    public int priority;
    //    发布时间
    @Column(name = "publishtime")
    public String publishtime;
    //广告位置
    @Column(name="position")
    public int position;
    //广告投放位置
    @Column(name="appPlace")
    public int appPlace;
    //广告是否时登陆后才展示
    @Column(name="isLogin")
    public int isLogin;

    /**
     * Sugar ORM uses this empty constructor when it reads rows back.
     */
    public AdvertRecord() {
    }

    /**
     * position is not a parameter, so a record built here keeps position at 0 until it is assigned
     * directly.
     */
    public AdvertRecord(int adverttype, String adverturl, String content, String opencontent, int openmode, int priority, String publishtime,int appPlace,int isLogin) {
        this.adverttype = adverttype;
        this.adverturl = adverturl;
        this.content = content;
        this.opencontent = opencontent;
        this.openmode = openmode;
        this.priority = priority;
        this.publishtime = publishtime;
        this.appPlace = appPlace;
        this.isLogin=isLogin;
    }
}
