/*
 * Holds an HTTP reply and returns its stored response data, cast to whatever type the caller asks
 * for.
 */
package com.evsania.hcreditlow.platform.net.http;

import com.evsania.hcreditlow.platform.net.base.HttpResponseBase;

/**
 * 封装HTTP请求的答复对象
 */
public class HttpResponseHolder extends HttpResponseBase {

    @Override
    public <T> T getResponse(Class<T> result) {
        return (T) responseData;
    }
}
