// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), not served. Push delivery is an
// outside service. initialize starts the app's push service; once the app's GTIntentService subclass is
// registered, it is handed a client id as the SDK does (generated once per install and kept in the
// app's preferences), by starting that service with the id. deliverTransmitMessage is the route a
// message from the push server takes: it starts the registered service with a GTTransmitMessage.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        if (serviceClass != null) {
            context.startService(new Intent(context, serviceClass));
        }
        initialized = true;
        if (intentService != null) {
            deliverClientId(context);
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        if (initialized) {
            deliverClientId(context);
        }
    }

    /** Hands a transmit message from the push server to the registered GTIntentService. */
    public void deliverTransmitMessage(Context context, String taskId, String messageId, byte[] payload) {
        if (intentService == null) {
            return;
        }
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_TYPE, GTIntentService.TYPE_TRANSMIT);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(taskId, messageId, payload));
        context.startService(intent);
    }

    private void deliverClientId(Context context) {
        Intent intent = new Intent(context, intentService);
        intent.putExtra(GTIntentService.EXTRA_TYPE, GTIntentService.TYPE_CLIENT_ID);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context));
        context.startService(intent);
    }

    private static String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        return cid;
    }
}
