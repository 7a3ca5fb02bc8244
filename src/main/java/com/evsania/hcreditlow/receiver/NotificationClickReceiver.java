/*
 * Handles the broadcast fired when a notification is tapped: it reads the NotifyInfo extra and, by
 * its status string, opens a screen or posts a message. Most statuses open MainActivity when a
 * network is available; otherwise they store the info in ConfigStore and open InitActivity. A few
 * post numbered messages through MessageDispatcher, open the survey, or open the notification's
 * link. Statuses not listed are ignored.
 */
package com.evsania.hcreditlow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.evsania.hcreditlow.activity.AskActivity;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.NotifyInfo;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;

/**
 * 通知点击后的广播
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives an empty action, so nothing happens.
        String action = intent != null ? intent.getAction() : "";
        if( "notification_clicked".equals(action) ){

            // 根据通知状态跳转不同页面
            NotifyInfo notifyInfo = (NotifyInfo) intent.getSerializableExtra("notifyInfo");
            dispatchNotification(context, notifyInfo);
        }
    }

    /**
     * Compares exact status strings; a status that matches no branch falls through with no action.
     */
    private void dispatchNotification(Context context, NotifyInfo obj) {
        String status = obj.status;

        if ("REFUSE".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("FILLQUESTION".equals(status)) {
            // Opens the survey with isFinish false, whatever the network state.
            startAskActivity(context, false);
        } else if ("QUESTIONEXPIRED".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("SUCCESS".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("WITHDRASUCCESS".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("WITHDRAWFAIL".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("REPAYMENTSUCCESS".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("REPAYMENTFAIL".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("REPAYMENT".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("OVERDUE".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("CREDICHANGE".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("CREDITPASSED".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("OFFLINE".equals(status)) {
            // Online, the info is posted as message 1111111 with the NotifyInfo as its payload.
            // Offline, it takes the same path as openInitActivity, written out inline.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Message msg = new Message();
                msg.what = 1111111;
                msg.obj = obj;
                MessageDispatcher.getInstance().dispatchMessage(msg);
            } else {
                ConfigStore.getInstance().put("NOTIFY_INFO", obj);
                Intent intent = new Intent(context, InitActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if ("MAINTAIN".equals(status) || "SYSUPDATE".equals(status)
                ) {
            // Both statuses use message 2222222, carrying the NotifyInfo, when online.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Message msg = new Message();
                msg.what = 2222222;
                msg.obj = obj;
                MessageDispatcher.getInstance().dispatchMessage(msg);
            } else {
                openInitActivity(context, obj);
            }
        } else if ("CASHSUCCESS".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("CASHFAIL".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("GETGOOD".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("GOODUSABLE".equals(status)) {
            openHomeOrLogin(context, obj);
        } else if ("OPT".equals(status)) {
            // Acts only when offline; with a network available, this status does nothing here.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                openInitActivity(context, obj);
            }
        } else if ("PUSH_MASS".equals(status)) {
            // Online, the notification's link is opened; offline, it goes to InitActivity like the
            // other statuses.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                openInitActivity(context, obj);
            } else {
                openNotifyLink(context, obj);
            }
        }
    }

    /**
     * 唤起问卷调查页面
     * @param isFinish 传给AskActivity的isFinish参数
     */
    private void startAskActivity(Context context, boolean isFinish){
        Intent intent = new Intent(context, AskActivity.class);
        intent.putExtra("isFinish", isFinish);
        // CLEAR_TASK drops the existing task, so the survey starts on a fresh stack. NEW_TASK is
        // required because a receiver's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 进入首页或InitActivity
     */
    private void openHomeOrLogin(Context context, NotifyInfo notifyInfo) {
        // Network availability alone decides the destination.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            openInitActivity(context, notifyInfo);
        } else {
            openMainActivity(context, notifyInfo);
        }
    }

    /**
     * 统一处理到init界面处理
     * @param context
     * @param notifyInfo
     */
    private void openInitActivity(Context context, NotifyInfo notifyInfo){
        // The info travels through ConfigStore under NOTIFY_INFO rather than as an intent extra,
        // and it is stored before the activity starts.
        ConfigStore.getInstance().put("NOTIFY_INFO", notifyInfo);
        Intent intent = new Intent(context, InitActivity.class);
        // NEW_TASK is needed because the activity is started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 首页
     */
    private void openMainActivity(Context context, NotifyInfo notifyInfo) {
        Intent gestureIntent = new Intent(context, MainActivity.class);
        // Here the info is passed directly as the notifyInfo extra.
        gestureIntent.putExtra("notifyInfo", notifyInfo);
        gestureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(gestureIntent);
    }

    /***
     * 打开通知中的链接，链接为空时进入首页或InitActivity
     *
     */
    private void openNotifyLink(Context context, NotifyInfo notifyInfo) {
        // A blank url falls back to openHomeOrLogin, which checks the network again.
        if (TextUtils2.isNotBlank(notifyInfo.url)) {
            // A jumpInner of "0" opens the url outside the app through ACTION_VIEW. Any other
            // value, null included, loads it in WebActivity under the url key.
            if ("0".equals(notifyInfo.jumpInner)) {
                Intent openUrlIntent = new Intent();
                openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openUrlIntent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(notifyInfo.url);
                openUrlIntent.setData(content_url);
                context.startActivity(openUrlIntent);
            } else {
                Intent intent = new Intent(context, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("url", notifyInfo.url);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else {
            openHomeOrLogin(context, notifyInfo);
        }
    }

}
