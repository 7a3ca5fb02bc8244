package com.evsania.hcreditlow.platform.net.base;

/**
 * 一次网络请求的答复：解析后的数据、出错原因和传输进度。
 */
public interface NetResponse {

    /**
     * JSON 请求成功时为 ResultItem（带原始报文），文件下载时为文件路径。
     */
    <T> T getData(Class<T> clz);

    Exception getError();

    long getTotalSize();

    long getCompleteSize();
}
