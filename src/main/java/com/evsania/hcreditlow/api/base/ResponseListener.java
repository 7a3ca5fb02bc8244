/*
 * Callback for request outcomes, receiving the caller's callbackData back with the event and
 * result.
 */
package com.evsania.hcreditlow.api.base;

import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;

public interface ResponseListener<T extends CommonResult> {
    void onResponse(Object callbackData, ProtocolType.ResponseEvent event, T result);
}
