/*
 * Sends one batch as an HTTP POST to the configured address and reports the outcome through the
 * UploadCallback supplied at construction. Device details and the current coordinates go as form
 * parameters next to the JSON payload.
 */
package com.evsania.statissdk.upload;

import android.text.TextUtils;

import com.evsania.hcreditlow.platform.net.base.NetResponse;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.net.base.ResponseListener;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.net.http.HttpRequest;
import com.evsania.hcreditlow.platform.net.http.ResponseDataType;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.statissdk.config.AppConfig;
import com.evsania.statissdk.model.DeviceInfo;

public class UploadEngine {

    private String uploadUrl;
    private UploadCallback callback;

    public UploadEngine(UploadCallback callback) {
        this.callback = callback;
    }

    public void upload(DeviceInfo deviceInfo, String... params) {

        // The address is read afresh on every call, so a later StatisApi.configure takes effect on
        // the next upload. An empty or null address ends the attempt as a failure without sending
        // a request.
        uploadUrl = AppConfig.uploadUrl;
        if (TextUtils.isEmpty(uploadUrl)) {
            if (callback != null) {
                callback.onUploadFailure();
            }

            Logger.info("StatisNetEngine","-->上传地址为空，停止上传。");
            return;
        }

        HttpRequest request = new HttpRequest(responseListener);
        request.setUrl(uploadUrl);
        request.setHttpMethod(ResponseDataType.HttpMethod.POST);
        request.setResponseDataType(ResponseDataType.JSON);

        request.addParam("productId", deviceInfo.appId);
        request.addParam("source", deviceInfo.source);
        request.addParam("channel", deviceInfo.channel);
        request.addParam("model", deviceInfo.model);
        request.addParam("brand", deviceInfo.brand);
        request.addParam("deviceId", deviceInfo.imei);
        request.addParam("deviceVersion", deviceInfo.mobileSystem);
        request.addParam("appVersion", deviceInfo.osVersion);
        request.addParam("mac", deviceInfo.mac);
        request.addParam("mobileSystem", deviceInfo.os);
        // Coordinates are joined as "longitude;latitude", for example "116.4;39.9". Before any fix
        // both are null and the value becomes "null;null"; with no provider it is ";".
        request.addParam("gps", AppConfig.longitude + ";" + AppConfig.latitude);
        request.addParam("city", deviceInfo.city);

        // Only the first vararg is sent, so callers must pass at least one string.
        request.addParam("json", params[0]);

        request.execute();
    }

    ResponseListener responseListener = new ResponseListener() {

        @Override
        public void onResponse(ProtocolType.ResponseEvent responseEvent, NetResponse response) {
            // Success needs both a SUCCESS event and a body whose code is 200; a missing body or
            // any other code counts as failure.
            if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                // 处理报文及协议数据
                ResultItem info = response.getData(ResultItem.class);
                if (info != null) {
                    if (info.getInt("code") == 200) {
                        callback.onUploadSuccess();
                        Logger.info("StatisNetEngine","-->事件上传成功");
                        return;
                    }
                    Logger.error("StatisNetEngine","-->事件上传失败，msg=" + info.getString("msg"));
                }
                callback.onUploadFailure();
            } else if (ProtocolType.ResponseEvent.ERROR == responseEvent || ProtocolType.ResponseEvent.NO_NETWORK == responseEvent) {
                callback.onUploadFailure();
                Logger.error("StatisNetEngine","-->事件上传失败，无网络或者404、500等");
            }
        }
    };
}
