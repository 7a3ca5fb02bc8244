// Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils), not served: the screen the
// WeChat client opens (wxapi.WXEntryActivity) when it hands a message to the app. The WeChat client is
// outside; its request comes in the starting Intent: EXTRA_REQUEST ("get" or "show") and, for an
// app-extend message, EXTRA_EXT_INFO. The matching callback gets the message, then the screen closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wx_request";
    public static final String EXTRA_EXT_INFO = "wx_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String request = intent == null ? null : intent.getStringExtra(EXTRA_REQUEST);
        if (request != null) {
            WXMediaMessage message = new WXMediaMessage();
            String extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            if (extInfo != null) {
                message.mediaObject = new WXAppExtendObject(extInfo);
            }
            if ("get".equals(request)) {
                onGetMessageFromWXReq(message);
            } else if ("show".equals(request)) {
                onShowMessageFromWXReq(message);
            }
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
