// Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk), not served. The app registers its
// subclass through PushManager.registerPushIntentService; the SDK hands it events by starting it with
// an Intent. This stand-in reads that Intent (the EXTRA_* keys below) and calls the matching callback
// on the main thread: a client id, a transmit message, the online state or a command result.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_TYPE = "gt_event_type";
    public static final String EXTRA_CLIENT_ID = "gt_client_id";
    public static final String EXTRA_MESSAGE = "gt_message";
    public static final String EXTRA_ONLINE = "gt_online";
    public static final int TYPE_CLIENT_ID = 10002;
    public static final int TYPE_TRANSMIT = 10001;
    public static final int TYPE_ONLINE_STATE = 10007;
    public static final int TYPE_COMMAND_RESULT = 10008;
    public static final int TYPE_SERVICE_PID = 10010;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case TYPE_CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                    break;
                case TYPE_TRANSMIT:
                    onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                    break;
                case TYPE_ONLINE_STATE:
                    onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
                    break;
                case TYPE_COMMAND_RESULT:
                    onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                    break;
                case TYPE_SERVICE_PID:
                    onReceiveServicePid(this, android.os.Process.myPid());
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
