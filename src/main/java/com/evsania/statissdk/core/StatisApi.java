package com.evsania.statissdk.core;

import android.content.Context;

import com.evsania.statissdk.config.AppConfig;

/**
 * Static entry point over Tracker; init must run before the other calls, because Tracker sets its
 * device and database state only there.
 */
public final class StatisApi {
    private static Context appContext;   // Application Context

    /**
     * 初始化
     *
     * @param context        上下文
     * @param appId          应用id
     * @param sourcePage     源页面
     * @param channel        渠道号
     * @param extrasFilename 自定义参数KV文件名
     */
    public static void init(Context context, String appId, String sourcePage, String channel, String extrasFilename) {
        appContext = context;
        Tracker.init(context, appId, sourcePage, channel, extrasFilename);
        // Every init records an app start, even though Tracker.init ignores repeated calls.
        startApp();
    }

    /**
     * 应用启动打点
     */
    public static void startApp() {
        Tracker.recordAppStart();
    }

    /**
     * 应用退出打点，并立即上报
     */
    public static void exitApp() {
        Tracker.recordAppExit();
        // The upload runs on a background thread, so exitApp returns before data is sent.
        upload();
    }

    /**
     * 开始页面生命周期
     *
     * @param obj 页面对象
     */
    public static void beginPage(Object obj) {
        Tracker.beginPage(obj);
    }

    /**
     * 结束页面生命周期
     *
     * @param context 页面上下文
     */
    public static void endPage(Context context) {
        Tracker.endPage(context);
    }

    /**
     * 无标签参数的事件跟踪
     *
     * @param eventId Event id
     */
    public static void recordEvent(String eventId) {
        recordEventWithLabel(eventId, null);
    }

    /**
     * 有标签参数的事件跟踪
     *
     * @param eventId Event id
     * @param label   Event label
     */
    public static void recordEventWithLabel(String eventId, String label) {
        Tracker.recordEvent(eventId, label);
    }

    /**
     * 以对象类名作为事件id跟踪事件
     */
    public static void recordObjectEvent(Object obj) {
        Tracker.recordObjectEvent(obj);
    }

    /**
     * 配置上报的基础参数
     * @param url       上报地址
     * @param batchSize 批量数量（大于0时修改）
     */
    public static void configure(String url, int batchSize) {
        // The url is always replaced, and an empty one makes every later upload fail at once; a
        // batchSize of zero or less keeps the current value.
        AppConfig.uploadUrl = url;
        if (batchSize > 0) {
            AppConfig.batchSize = batchSize;
        }
    }

    /**
     * 设置用户信息
     *
     * @param accountId 用户ID
     * @param mobile    手机号
     */
    public static void setAccount(String accountId, String mobile) {
        Tracker.setAccount(accountId, mobile);
    }

    /**
     * 设置设备imei号
     *
     * @param imei 设备imei号
     */
    public static void setImei(String imei) {
        Tracker.setImei(imei);
    }

    /**
     * 设置城市
     *
     * @param city 城市名称
     */
    public static void setCity(String city) {
        Tracker.setCity(city);
    }

    /**
     * 立即上报
     */
    public static void upload() {
        Tracker.upload();
    }

    /**
     * Same as beginPage, plus a background wake-up check when context is non-null.
     */
    public static void startPage(Object obj, Context context) {
        Tracker.startPage(obj, context);
    }
}
