/*
 * Listens for battery-changed broadcasts and records level, voltage, temperature and a timestamp
 * in a shared BatteryInfo. On this instance's first reading it starts a send loop. Each send
 * starts DeviceService with the info and uses a Timer to schedule the next send. The loop stops
 * once batteryInfo is null or AppSettings.pageSize is zero, and cancelTimer stops it from outside.
 */
package com.evsania.hcreditlow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.model.BatteryInfo;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.service.DeviceService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 电池广播接收器
 */
public class BatteryReceiver extends BroadcastReceiver {

    private String logTag = this.getClass().getName();

    /**
     * Static, so every receiver instance and the timer task share the latest reading; each timed
     * send delivers whatever was stored last.
     */
    private static BatteryInfo batteryInfo = null;

    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    /**
     * Limits the send to the first broadcast, so later broadcasts only refresh batteryInfo and do
     * not start extra timer chains.
     */
    private boolean firstReading = true;

    /*
     *  将电池信息发送给DeviceService，并启动定时器
     * */
    private void sendBatteryInfo(){
        if(batteryInfo != null && AppSettings.pageSize != 0){
            Intent i = new Intent(context, DeviceService.class);
            i.setAction("com.evsania.hcreditlow.action.device.SERVICE_TYPE");
            i.putExtra("do_type", 9);
            i.putExtra("info", batteryInfo);
            context.startService(i);

            startTimer();
        }else{
            cancelTimer();
        }
    }

    /*
     *  启动定时器
     * */
    private void startTimer(){
        if(timer == null)
            timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                sendBatteryInfo();
            }
        };

        // This is a one-shot delay; the loop repeats because the task calls sendBatteryInfo, which
        // schedules the next one. A timeoutSeconds of 5 gives 5 * 60000 = 300000 ms, and the long
        // literal keeps the product from overflowing int.
        timer.schedule(timerTask, AppSettings.timeoutSeconds * 60000L);
    }

    /*
    *  取消定时器
    * */
    public void cancelTimer(){
        if(timer != null)
            timer.cancel();

        if(timerTask != null)
            timerTask.cancel();

        // Nulling matters because a cancelled Timer cannot schedule again; startTimer then builds
        // a fresh one.
        timer = null;
        timerTask = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int t  = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            double temperature = t / 10.0;

            if(batteryInfo == null){
                batteryInfo = new BatteryInfo();
            }

            batteryInfo.powertime = DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            batteryInfo.level = level;
            batteryInfo.voltage = voltage;
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5.
            batteryInfo.temperature = t / 10.0;

            Log.e(logTag, batteryInfo.toString());

            if(firstReading){
                // A nonzero pageSize is what lets the check in sendBatteryInfo pass and start the
                // loop.
                AppSettings.pageSize  = 1;

                sendBatteryInfo();
                firstReading = false;
            }
        }
    }
}
