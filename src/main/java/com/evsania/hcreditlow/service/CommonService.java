package com.evsania.hcreditlow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evsania.statissdk.core.StatisApi;

/**
 * 初始化完成后由启动页启动（DO_TYPE 1）：此时上报地址已就绪，把启动以来积攒的统计数据上报
 */
public class CommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.evsania.hcreditlow.action.main.SERVICE_TYPE".equals(intent.getAction())
                && intent.getIntExtra("DO_TYPE", 0) == 1) {
            StatisApi.upload();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
