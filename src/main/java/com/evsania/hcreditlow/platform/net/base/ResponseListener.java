package com.evsania.hcreditlow.platform.net.base;

/**
 * 接收一次请求的各个事件（START、PROGRESS、SUCCESS、ERROR、NO_NETWORK、CANCEL）。
 * 在请求的后台线程上回调，需要更新界面的调用方自行切到主线程。
 */
public interface ResponseListener {

    void onResponse(ProtocolType.ResponseEvent event, NetResponse response);
}
