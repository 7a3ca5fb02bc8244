package com.evsania.hcreditlow.service.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 交给推送 SDK 的应用自有服务（PushManager.initialize），本身不做事
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
