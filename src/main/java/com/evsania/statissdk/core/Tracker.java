/*
 * Records app launches, exits, wake-ups, page visits and custom events into the local database,
 * and triggers a batch upload once enough rows have piled up. All state is static, and init must
 * run first: every record path uses the context, app id and device details it sets, and it acts
 * only on its first call. Each record goes through saveAndMaybeUpload, which inserts it and calls
 * upload when the row count reaches AppConfig.batchSize. The volatile uploading flag stays set
 * from upload until UploadManager's success or failure callback calls resetUploading, and new
 * records are not stored while it is set. endPage samples whether another app is on top, and the
 * next page start turns that into a wake-up record.
 */
package com.evsania.statissdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.statissdk.config.AppConfig;
import com.evsania.statissdk.db.dao.DbManager;
import com.evsania.statissdk.db.table.EventTable;
import com.evsania.statissdk.model.AppInfo;
import com.evsania.statissdk.model.BodyInfo;
import com.evsania.statissdk.model.DeviceInfo;
import com.evsania.statissdk.model.EventInfo;
import com.evsania.statissdk.model.PageInfo;
import com.evsania.statissdk.upload.UploadManager;
import com.evsania.statissdk.util.AppUtil;
import com.evsania.statissdk.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tracker {
    private static Tracker instance;
    private static String TAG = "StatisSdk";

    private static volatile boolean uploading;
    private static String appId;
    private static String sourcePageCode;
    private static String accountId = "";
    private static String mobile = "";
    private static DeviceInfo deviceInfo;
    private static GpsManager gpsManager;
    private static PageInfo pageInfo;
    private static Context appContext;
    private static boolean inBackground;

    private static int uploadBatchSize = 1;
    private static HashMap<String, String> extras;

    private Tracker() {
    }

    /**
     * 初始化Tracker
     *
     * @param context        Context
     * @param appId          应用ID
     * @param sourcePageCode 源页面代码
     * @param channel        渠道号
     * @param extrasFilename extras属性值文件名
     */
    public static void init(Context context, String appId, String sourcePageCode, String channel, String extrasFilename) {
        // The instance field only marks that init has run, so later calls with other arguments are
        // ignored.
        if (instance == null) {
            instance = new Tracker();
            appContext = context;
            Tracker.appId = appId;
            Tracker.sourcePageCode = sourcePageCode;
            deviceInfo = new DeviceInfo(context);
            deviceInfo.channel = channel;
            deviceInfo.appId = appId;
            gpsManager = new GpsManager(appContext);
            DbManager.getInstance(context).init();
            if (!TextUtils.isEmpty(extrasFilename)) {
                extras = AppUtil.loadAssetMap(context, extrasFilename);
            }
        }
    }

    /**
     * 应用启动打点
     */
    public static void recordAppStart() {
        Logger.debug(TAG, "-->start app Recard");
        sendAppAction(1);
    }

    /**
     * 记录应用动作打点
     *
     * @param appActionType 1启动、2退出、3从后台唤醒
     */
    private static void sendAppAction(int appActionType) {
        AppInfo appInfo = new AppInfo();
        appInfo.appId = appId;
        appInfo.actionType = appActionType;
        appInfo.actionTime = String.valueOf(System.currentTimeMillis());
        appInfo.accountId = accountId;
        appInfo.mobile = mobile;
        appInfo.sourcePageCode = sourcePageCode;
        // remark carries the class name of the most recently begun page, and stays unset before
        // any page has begun.
        if (pageInfo != null) {
            appInfo.remark = pageInfo.pageCode;
        }
        saveAndMaybeUpload(appInfo);
    }

    /**
     * 应用退出打点
     * 同时清理extras并停止定位
     */
    public static void recordAppExit() {
        Logger.debug(TAG, "-->exit app Recard");
        sendAppAction(2);
        // extras is emptied but kept, and location updates stop. The rest of the static state,
        // including the init guard, is left as is.
        if (extras != null) {
            extras.clear();
        }
        if (gpsManager != null) {
            gpsManager.stopUpdates();
        }
    }

    /**
     * 页面打点
     *
     * @param o 页面对象
     */
    public static void beginPage(Object o) {
        pageInfo = new PageInfo();
        // The page's own class name fills both pageCode and sourcePageCode.
        pageInfo.pageCode = o.getClass().getName();
        pageInfo.pageStartTime = String.valueOf(System.currentTimeMillis());
        pageInfo.sourcePageCode = o.getClass().getName();
        pageInfo.accountId = accountId;
        pageInfo.mobile = mobile;
        // This runs after pageInfo is replaced, so a wake-up record's remark names the page being
        // opened.
        checkWakeUp(o);
    }

    /**
     * 页面打点，并在context不为空时检查是否从后台唤醒
     */
    public static void startPage(Object o, Context context) {
        beginPage(o);
        if (context != null) {
            checkWakeUp(context);
        }
    }

    /**
     * 退出页面打点
     * 页面生命周期
     *
     * @param context 页面上下文
     */
    public static void endPage(Context context) {
        if (pageInfo != null) {
            long end = System.currentTimeMillis();
            pageInfo.pageEndTime = String.valueOf(end);
            // pageStartTime always holds a millisecond string written by beginPage, so parsing
            // succeeds. Integer division truncates: for example, a start of 10000 and an end of
            // 14500 give "4" seconds.
            long start = Long.parseLong(pageInfo.pageStartTime);
            pageInfo.visitDuration = String.valueOf((end - start) / 1000);
            saveAndMaybeUpload(pageInfo);
        }
        // This runs even when no page has begun, and its result decides whether the next beginPage
        // records a wake-up.
        updateForegroundState(context);
    }

    /**
     * 以对象类名作为事件id跟踪事件
     */
    public static void recordObjectEvent(Object obj) {
        // For an object of class com.example.Foo, both the event id and the source page are
        // "com.example.Foo", and no label is set.
        String eventId = obj.getClass().getName();
        EventInfo eventInfo = new EventInfo(eventId, null, eventId);
        eventInfo.accountId = accountId;
        eventInfo.mobile = mobile;
        saveAndMaybeUpload(eventInfo);
    }

    public static synchronized void recordEvent(String eventId, String eventLabel) {
        String sourcePageCode = "";
        if (pageInfo != null) {
            sourcePageCode = pageInfo.sourcePageCode;
        }
        EventInfo eventInfo = new EventInfo(eventId, eventLabel, sourcePageCode);
        eventInfo.accountId = accountId;
        eventInfo.mobile = mobile;

        saveAndMaybeUpload(eventInfo);
    }

    /**
     * 重置上传状态
     */
    public static void resetUploading() {
        uploading = false;
    }


    /**
     * 上报所有数据
     * 所有的页面事件 处理后上报的方法
     */
    public static synchronized void upload() {
        // The check and the set happen under the class lock, so concurrent callers start at most
        // one upload thread.
        if (!uploading) {
            uploading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 查询出所有的事件数据
                    ArrayList<EventTable> list = DbManager.getInstance(appContext).queryAll();
                    // 将事件数据处理为bean
                    List<BodyInfo> bodyInfo = AppUtil.convertEvents(deviceInfo, list);
                    // With nothing to send, the flag is cleared here because no callback will
                    // arrive to clear it.
                    if (bodyInfo == null || bodyInfo.size() == 0) {
                        uploading = false;
                        return;
                    }
                    // 将数据转为json
                    String data = JsonUtil.toJson(bodyInfo);
                    Logger.debug(TAG, "-->json：" + data);
                    Logger.debug(TAG, "-->Upload is Start");
                    // From here on, the flag is cleared by UploadManager's success or failure
                    // callback.
                    UploadManager.getInstance(appContext).upload(deviceInfo, data);
                }
            }).start();
        }
    }

    /**
     * 从后台唤醒打点
     * 应用从后台唤醒要打点，
     *
     * @param obj 页面对象
     */
    private static void checkWakeUp(Object obj) {
        // inBackground is set only by updateForegroundState. Clearing it first means each
        // background spell yields a single action-3 record.
        if (inBackground) {
            Logger.debug(TAG, "-->app: app被唤醒");
            inBackground = false;
            sendAppAction(3);
        }
    }


    /**
     * 判断应用是否在前台display
     *
     * @param obj 指定为Activity or Context
     */
    public static void updateForegroundState(Object obj) {
        // An Activity is also a Context, so any Context passes; null and other objects leave
        // inBackground unchanged.
        if (obj != null && (obj instanceof Activity || obj instanceof Context)) {
            Context context = (Context) obj;
            inBackground = AppUtil.isOtherAppOnTop(context);
            if (inBackground) {
                Logger.debug(TAG, "-->app: app在后台运行");
            } else {
                Logger.debug(TAG, "-->app: app在前台运行");
            }
        }
    }

    /**
     * 存储数据，并根据数据量确定是否上报
     *
     * @param obj 要存储的数据
     */
    private static void saveAndMaybeUpload(Object obj) {

        // Records that arrive while an upload is in flight are returned without being stored.
        if (uploading) {
            return;
        }

        boolean flag = DbManager.getInstance(appContext).insert(obj);

        if (flag) {
            long count = DbManager.getInstance(appContext).count();
            // With the default batchSize of 20, the insert that brings the table to 20 rows starts
            // an upload. If the insert fails, no count is taken.
            if (count >= AppConfig.batchSize) {
                upload();
            }
        }
    }

    public static void setImei(String imei) {
        if (deviceInfo != null) {
            deviceInfo.imei = imei;
        }
    }

    public static void setAccount(String accountId, String mobile) {
        // Device fields change only after init, but the static copies are always updated and are
        // stamped on every later record. Records already stored keep their old values.
        if (deviceInfo != null) {
            deviceInfo.accountId = accountId;
            deviceInfo.mobile = mobile;
        }
        Tracker.accountId = accountId;
        Tracker.mobile = mobile;
    }

    public static void setCity(String city) {
        if (deviceInfo != null) {
            deviceInfo.city = city;
        }
    }
}
