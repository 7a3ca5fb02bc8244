/*
 * Handles callbacks from the push SDK. It stores the client id and signals it through
 * MessageDispatcher, turns each JSON transmit payload into a notification or a dispatcher message,
 * and only logs command results. Payload data flows from onReceiveMessageData through
 * handleTransmitMessage, which filters by status and by the logged-in account, then into
 * routePushMessage. From there it goes to dispatchNotification, showNotification or
 * sendNotifyMessage. Network availability decides whether a notification is shown or a coded
 * NotifyInfo message is dispatched instead.
 */
package com.evsania.hcreditlow.service.getui;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.PushNotifier;
import com.evsania.hcreditlow.model.NotifyInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiveService extends GTIntentService {

    /**
     * 收到 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.info("GTIntentService",
                "onReceiveClientId -> clientid = " + clientid);
        // The id is stored in the shared static before the message is sent, so whatever handles
        // code 268435479 can already read it from AppConstants.
        AppConstants.clientId = clientid;
        MessageDispatcher.getInstance().sendEmptyMessage(268435479);
    }


    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        int result = 0;
        byte[] payload = msg.getPayload();

        if (payload == null) {
            Logger.debug("GTIntentService", "receiver payload = null");
        } else {
            // Decodes the bytes with the platform default charset.
            String data = new String(payload);
            handleTransmitMessage(context, data, result);
        }
        Logger.verbose("GTIntentService",
                "----------------------------------------------------------------------------------------------");
    }

    private void handleTransmitMessage(Context context, String data, int result) {
        Message message = Message.obtain();
        message.what = result;
        message.obj = data;
        Logger.debug("GTIntentService", "-->" + data);
        try {
            // getString and getJSONObject throw JSONException on a missing key, so a payload
            // lacking any of these seven fields is dropped whole in the catch. Only jumpInner and
            // url are optional and default to "".
            JSONObject object = new JSONObject(data);
            String title = object.getString("title");
            String text = object.getString("text");
            JSONObject jsonObject = object.getJSONObject("content");
            String status = jsonObject.getString("status");
            String type = jsonObject.getString("type");
            String desc = jsonObject.getString("desc");
            String userid = jsonObject.getString("userId");
            String pushId = jsonObject.getString("pushId");

            String jumpInner = jsonObject.has("jumpInner") ? jsonObject.getString("jumpInner") : "";
            String url = "";
            if(jsonObject.has("url")){
                url =  jsonObject.getString("url");
            }

            // Order matters: MAINTAIN, SYSUPDATE and PUSH_MASS are handled whatever the login
            // state; any other status needs a logged-in user whose accountId equals userId. For
            // example, status OFFLINE with userId 42 is routed when account 42 is logged in and
            // silently ignored for account 7.
            if("MAINTAIN".equals(status) || "SYSUPDATE".equals(status)){
                //服务升级 or 系统升级
                routePushMessage(context, userid, title, text, status, type, desc,pushId);
            }else if ("PUSH_MASS".equals(status)) {
                // Mass pushes skip routePushMessage, so no 8888888 receipt is sent for them and
                // they are shown even when offline.
                NotifyInfo info = new NotifyInfo(userid, status, type, desc);
                info.jumpInner = jumpInner;
                info.url = url;
                showNotification(context, info, title, text);
            } else if (!UserContext.isLoggedIn() || UserContext.getUser() == null || TextUtils2.isBlank(UserContext.getUser().getAccountId())) {
                //用户未登录不用处理消息
            }else if(UserContext.getUser().getAccountId().equals(userid)){
                //只处理当前登录用户的push消息
                routePushMessage(context, userid, title, text, status, type, desc,pushId);
            }

        } catch (JSONException e) {
            // A malformed payload is only printed; nothing is shown or dispatched.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.info("GTIntentService", "-->onReceiveOnlineState-->" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.debug("GTIntentService", "-->onReceiveCommandResult");
        // Each cast below is tied to its action code, and actions other than 10009 and 10006 are
        // ignored.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            FeedbackCmdMessage feedbackCmdMsg = (FeedbackCmdMessage) cmdMessage;
            String appid = feedbackCmdMsg.getAppid();
            String taskid = feedbackCmdMsg.getTaskId();
            String actionid = feedbackCmdMsg.getActionId();
            String result = feedbackCmdMsg.getResult();
            long timestamp = feedbackCmdMsg.getTimeStamp();
            String cid = feedbackCmdMsg.getClientId();

            Logger.debug("GTIntentService",
                    "onReceiveCommandResult -> " + "appid = " + appid
                            + "\ntaskid = " + taskid + "\nactionid = "
                            + actionid
                            + "\nresult = " + result + "\ncid = " + cid
                            + "\ntimestamp = " + timestamp);
        }
    }

    private void setTagResult(SetTagCmdMessage cmdMessage) {
        String sn = cmdMessage.getSn();
        String code = cmdMessage.getCode();
        String text = "设置标签失败, 未知异常";

        // code must be a decimal integer string; values not listed keep the default failure text,
        // which is only logged.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }
        Logger.debug("GTIntentService", "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * The receipt carrying pushId is sent first for every routed status, including MAINTAIN, which
     * then does nothing more. OFFLINE and unknown statuses go through dispatchNotification with
     * codes 1111111 and 3333333. OPT always shows a notification without setting
     * is_has_notification, and OFFLINEALL always dispatches instead of showing.
     */
    void routePushMessage(Context context, String userid, String title, String text, String status, String type, String desc,String pushId) {
        //推送消息之后返回回执确认
        MessageDispatcher.getInstance().sendMessage(8888888,pushId);
        NotifyInfo info = new NotifyInfo(userid, status, type, desc);
        if (status.equals("OFFLINE")) {
            dispatchNotification(context, info, title, text, 1111111);
        }else if(status.equals("MAINTAIN")){
            //服务升级不做处理
        }else  if("OPT".equals(status)){
            PushNotifier.getInstance().show(context, title, text, info);
        } else if (status.equals("OFFLINEALL")) {
            sendNotifyMessage(info, 1111111);
        }else {
            dispatchNotification(context, info, title, text, 3333333);
        }

    }

    private void showNotification(Context context, NotifyInfo info, String title, String text) {
        PushNotifier.getInstance().show(context, title, text, info);
        // Records in ConfigManager that a notification was posted; only this helper sets the flag.
        ConfigManager.put("is_has_notification", true);
    }

    private void dispatchNotification(Context context, NotifyInfo info, String title, String text, int code) {
        // Without a network the notification is replaced by a dispatcher message whose what is the
        // given code and whose obj is the NotifyInfo.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            sendNotifyMessage(info, code);
        } else {
            showNotification(context, info, title, text);
        }
    }


    private void sendNotifyMessage(NotifyInfo info, int code) {
        Message message = new Message();
        message.what = code;
        message.obj = info;
        MessageDispatcher.getInstance().dispatchMessage(message);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
