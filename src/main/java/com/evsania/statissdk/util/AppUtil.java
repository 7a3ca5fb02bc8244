/*
 * Helpers that load a JSON asset as a map, turn stored EventTable rows into BodyInfo objects,
 * check network state and check whether another app's task is in front. loadAssetMap gets its text
 * through readAsset and parses it with fastjson.
 */
package com.evsania.statissdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsania.statissdk.db.table.EventTable;
import com.evsania.statissdk.model.BodyInfo;
import com.evsania.statissdk.model.DeviceInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtil
{
    /**
     * Reads the named asset as text and parses it with fastjson as one JSON object.
     */
    public static HashMap<String, String> loadAssetMap(Context context, String fileName)
    {
        String json = readAsset(context, fileName);
        if (json != null)
            return com.alibaba.fastjson.JSON.parseObject(json, HashMap.class);
        else
            return null;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Each row yields one BodyInfo, in
     * the same order as the rows. The type code decides which extra fields are copied: a type 3
     * page row also carries its end time, duration and both parameter sets, while a type 1 row
     * gets only the common fields set after the branch.
     */
    public static List<BodyInfo> convertEvents(DeviceInfo device, List<EventTable> events)
    {
        List<BodyInfo> bodyList = null;
        if (events == null || events.size() == 0)
            return null;

        bodyList = new ArrayList<BodyInfo>();
        for (int i = 0, size = events.size(); i < size; i++)
        {
            BodyInfo body = new BodyInfo();
            EventTable event = events.get(i);
            if (event.type == 1)
            {
                // do nothing now
            } else if (event.type == 2)
            {
                body.currentEventParams = event.eventParams;
            } else if (event.type == 3)
            {
                body.currentEventParams = event.eventParams;
                body.sourceEventParams = event.sourceEventParams;
                body.visitEndTime = event.visitEndTime;
                body.visitDuration = event.visitDuration;
            } else if (event.type == 4)
            {
                body.sourceEventParams = event.eventParams;
            }
            body.currentEventCode = event.eventCode;
            body.visitStartTime = event.visitStartTime;
            body.sourceEventCode = event.sourceEventCode;
            body.remark = event.remark;

            body.accountId = event.accountId;
            body.mobile = event.mobile;

            bodyList.add(body);
        }

        return bodyList;
    }

    /**
     * 判断手机网络是否可用
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return false;
        } else
        {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        }
    }

    /**
     * 读取Asset文件内容
     */
    public static String readAsset(Context cx, String name)
    {
        InputStream is = null;
        try
        {
            is = cx.getResources().getAssets().open(name);

            byte[] data = new byte[is.available()];
            is.read(data);
            return new String(data);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    /**
     * 判断是否有其他应用程序在前台
     */
    public static boolean isOtherAppOnTop(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appProcesses = am.getRunningTasks(1);
        if (!appProcesses.isEmpty() && !appProcesses.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
