/*
 * Base for every API call: send() builds a POST HttpRequest, lets the subclass add its own
 * parameters and URL, then appends the session token and device and app fields and executes it.
 * Network events come back through dispatchResponse, which builds a fresh result with
 * createResult, routes it to handleResponse, handleError or handleProgress, and hands it to the
 * caller's ResponseListener with the stored callbackData. Subclasses supply addParams, getUrl,
 * createResult and parseResult; parseResult runs only for a server code of 200 or a file download.
 */
package com.evsania.hcreditlow.api.base;

import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.api.base.TransferProgress;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.net.base.NetResponse;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.net.http.HttpRequest;
import com.evsania.hcreditlow.platform.net.http.ResponseDataType;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.Logger;

public abstract class BaseRequest<T extends CommonResult> {

    /**
     * Uses the runtime class's simple name, so log lines name the concrete request subclass.
     */
    protected String tag = getClass().getSimpleName();

    protected ResponseListener<T> callback;
    protected Object callbackData;

    /**
     * Created anew on each send(); addParams implementations and the handlers read it, so it is
     * null until send() has been called.
     */
    protected HttpRequest request;

    public BaseRequest(Object callbackData, ResponseListener<T> callback) {
        this.callbackData = callbackData;
        this.callback = callback;
    }


    // 将服务端错误码转为全局消息
    private void showErrorCode(int retcode) {
        // Codes not listed here send no message; 1 and 2 map to different message ids, and each of
        // the other listed codes is forwarded with its own value.
        if (retcode == 1) {
            MessageDispatcher.getInstance().sendEmptyMessage(268435459);
        } else if (retcode == 2) {
            MessageDispatcher.getInstance().sendEmptyMessage(1000006);
        } else if (retcode == 1000000) {
            MessageDispatcher.getInstance().sendEmptyMessage(1000000);
        } else if (retcode == 1000002) {
            MessageDispatcher.getInstance().sendEmptyMessage(1000002);
        } else if (retcode == 1000003) {
            MessageDispatcher.getInstance().sendEmptyMessage(1000003);
        } else if (retcode == 1000004) {
            MessageDispatcher.getInstance().sendEmptyMessage(1000004);
        } else if (retcode == 1000005) {
            MessageDispatcher.getInstance().sendEmptyMessage(1000005);
        } else if (retcode == 1000006) {
            MessageDispatcher.getInstance().sendEmptyMessage(1000006);
        }
    }

    /**
     * Runs for every event the HttpRequest reports; START gets no result object, so the listener
     * receives null for that event.
     */
    private void dispatchResponse(ProtocolType.ResponseEvent event, NetResponse response) {
        try {
            T result = null;
            if (event != ProtocolType.ResponseEvent.START) {
                result = createResult();
                // Only uploads and downloads get a TransferProgress; for other requests progress
                // stays null, which the PROGRESS branch below uses to drop the event.
                if (ResponseDataType.RequestType.DOWNLOAD == request.getRequestType() || ResponseDataType.RequestType.UPLOAD == request.getRequestType()) {
                    result.progress = new TransferProgress();
                }
            }

            if (event == ProtocolType.ResponseEvent.SUCCESS) {
                handleResponse(result, response);
            } else if (event == ProtocolType.ResponseEvent.ERROR || event == ProtocolType.ResponseEvent.CANCEL) {
                handleError(result, response);
            } else if (event == ProtocolType.ResponseEvent.PROGRESS) {
                if (result.progress != null) {
                    handleProgress(result, response);
                } else {
                    // Returns before the callback, so progress events for non-transfer requests
                    // never reach the listener.
                    Logger.warn(tag, "no progress no docallBack:" + result);
                    return;
                }
            } else if (event == ProtocolType.ResponseEvent.NO_NETWORK) {
                // Raises a global message and still calls back with a result whose fields were
                // never filled.
                MessageDispatcher.getInstance().sendEmptyMessage(1000007);
            }

            // 回调回去
            callback.onResponse(callbackData, event, result);
        } catch (Exception e) {
            // Any exception from parsing or from the listener is logged and ends handling here, so
            // the listener is not called for that event.
            e.printStackTrace();
            Logger.error(tag, "doCallBack Exception:" + e.toString());
        }
    }

    public final void send() {
        // The anonymous listener forwards to dispatchResponse, which reads the request field, so
        // the field is assigned here before execute.
        request = new HttpRequest(new com.evsania.hcreditlow.platform.net.base.ResponseListener() {
            @Override
            public void onResponse(ProtocolType.ResponseEvent event, NetResponse response) {
                dispatchResponse(event, response);
            }
        });
        request.setPost(true);
        request.setCharset("UTF-8");
        String url = getUrl();
        request.setUrl(url);
        //提供给子类去添加参数，
        addParams();
        request.addStringParam("token", UserContext.token);
        Logger.debug(tag, "-->request token = " + UserContext.token);
        request.addParam("ver", (Object) AppConstants.ver);
        request.addParam("verno", (Object) AppConstants.verno);
        request.addParam("deviceId", (Object) AppConstants.deviceId);
        request.addParam("deviceType", (Object) AppConstants.deviceType);
        // Local time at sending, as fourteen digits from year down to seconds.
        request.addParam("timestamp", (Object) DateUtils.format("yyyyMMddHHmmss"));
        request.addParam("productId", (Object) AppConstants.productId);
        request.addParam("channelId", (Object) AppConstants.channelId);// 渠道id
        request.addParam("deviceToken", (Object) AppConstants.clientId);
        request.addParam("mjbname", (Object) AppConstants.mjbname);
        // vertype is always the integer 3 for every request.
        request.addParam("vertype", Integer.valueOf(3));
        request.execute();
    }

    protected void handleResponse(T result, NetResponse response) {
        if (response != null) {
            // File downloads skip JSON parsing: retcode becomes -1 and parseResult gets null data,
            // so subclasses must accept a null ResultItem.
            if (request.getResponseDataType() == ResponseDataType.FILE) {
                result.retcode = -1;// 文件下载
                parseResult(result, null);
            } else {
                ResultItem data = response.getData(ResultItem.class);
                if (data != null) {
                    // A missing code becomes -1, which is not 200 and not listed in showErrorCode,
                    // so nothing is parsed and no message is sent.
                    result.retcode = data.getInt("code", -1);
                    result.msg = data.getString("msg");
                    result.setJsonString(data.getJsonString());
                    // Only 200 counts as success; for example code 1000003 skips parseResult and
                    // sends message 1000003, while the listener still receives the result with
                    // retcode and msg set.
                    if (result.retcode == 200) {
                        parseResult(result, data);
                    } else {
                        showErrorCode(result.retcode);
                    }
                }
            }
        }
    }

    /**
     * Relies on result.progress being set; dispatchResponse calls this only when it is.
     */
    protected void handleProgress(T result, NetResponse response) {
        result.progress.totalSize = response.getTotalSize();
        result.progress.completeSize = response.getCompleteSize();
    }

    /**
     * Reached for both ERROR and CANCEL; a null response leaves error unset.
     */
    protected void handleError(T result, NetResponse response) {
        if (response != null) {
            result.error = response.getError();
        }
    }

    protected abstract void addParams();

    protected abstract String getUrl();

    protected abstract T createResult();

    /**
     * Called with the whole response item after code 200, or with null for a file download.
     */
    protected abstract void parseResult(T result, ResultItem data);

}
