package com.evsania.hcreditlow.platform.net.base;

/**
 * HTTP 答复的基类，保存数据、错误与进度。
 */
public abstract class HttpResponseBase implements NetResponse {

    protected Object responseData;
    protected Exception error;
    protected long totalSize;
    protected long completeSize;

    public abstract <T> T getResponse(Class<T> result);

    @Override
    public <T> T getData(Class<T> clz) {
        return getResponse(clz);
    }

    @Override
    public Exception getError() {
        return error;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getCompleteSize() {
        return completeSize;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setProgress(long totalSize, long completeSize) {
        this.totalSize = totalSize;
        this.completeSize = completeSize;
    }
}
