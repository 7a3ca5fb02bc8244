package com.evsania.hcreditlow.platform.net.http;

/**
 * 答复体的类型：JSON 报文，或存入文件。
 */
public enum ResponseDataType {
    JSON, FILE;

    public enum HttpMethod {
        GET, POST
    }

    /**
     * NORMAL 普通请求；UPLOAD 带文件参数（multipart）；DOWNLOAD 答复存入文件。
     */
    public enum RequestType {
        NORMAL, UPLOAD, DOWNLOAD
    }
}
