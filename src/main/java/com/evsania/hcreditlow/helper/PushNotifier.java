package com.evsania.hcreditlow.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evsania.hcreditlow.model.NotifyInfo;
import com.evsania.hcreditlow.receiver.NotificationClickReceiver;

/**
 * 推送消息显示为系统通知；点击通知发出 notification_clicked 广播（带 notifyInfo），
 * 由 NotificationClickReceiver 按状态跳转
 */
public class PushNotifier {

    private static final String CHANNEL_ID = "push";
    private static final PushNotifier instance = new PushNotifier();

    private int notifyId = 0;

    private PushNotifier() {
    }

    public static PushNotifier getInstance() {
        return instance;
    }

    public synchronized void show(Context context, String title, String text, NotifyInfo info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        notifyId++;
        Intent intent = new Intent("notification_clicked");
        intent.setClass(context, NotificationClickReceiver.class);
        intent.putExtra("notifyInfo", info);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notifyId, builder.build());
    }
}
