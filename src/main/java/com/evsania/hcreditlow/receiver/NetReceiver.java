/*
 * Reacts to connectivity broadcasts in two separate steps. First it posts message code 6666666
 * through MessageDispatcher when the active network is connected, or 7777777 when there is none or
 * it is down. Then, when Wi-Fi is connected and a user is logged in, it starts DeviceService with
 * do_type 7.
 */
package com.evsania.hcreditlow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.service.DeviceService;

/**
 *  网路广播接收器
 */
public class NetReceiver extends BroadcastReceiver {

    private String logTag = this.getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wi-Fi is checked on its own, so the DeviceService start depends only on Wi-Fi, whatever
        // type the active network is.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {

            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                MessageDispatcher.getInstance().sendEmptyMessage(6666666);
            }

            Logger.debug(logTag, "--> network connect...");

        }else{
            // Reached when there is no active network or it is not connected.
            MessageDispatcher.getInstance().sendEmptyMessage(7777777);

            Logger.debug(logTag, "--> network connect...");
        }

        if (wifiInfo != null && wifiInfo.isConnected()) {

            Logger.debug(logTag, "--> wifi connect...");
            // Both conditions must hold before DeviceService is started; otherwise only a log line
            // is written.
            if (UserContext.isLoggedIn()) {


                Intent i = new Intent(context,DeviceService.class);
                i.setAction("com.evsania.hcreditlow.action.device.SERVICE_TYPE");
                i.putExtra("do_type", 7);
                context.startService(i);


            }
        } else {
            Logger.debug(logTag, "--> not wifi connect...");
        }
    }
}
