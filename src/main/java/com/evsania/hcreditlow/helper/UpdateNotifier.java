package com.evsania.hcreditlow.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 新版本安装包下载进度通知
 */
public class UpdateNotifier {

    private static final String CHANNEL_ID = "update";
    private static final int NOTIFY_ID = 0x0ad;

    private final Context context;
    private final NotificationManager manager;
    private Notification.Builder builder;

    public UpdateNotifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showUpdateNotification() {
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("正在下载 0%")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        manager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * @param progress 0..100
     */
    public void updateProgress(int progress) {
        if (manager == null || builder == null) {
            return;
        }
        builder.setContentText("正在下载 " + progress + "%").setProgress(100, progress, false);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void cancelNotification() {
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
