package com.evsania.hcreditlow.platform.api.base;

import java.io.Serializable;

/**
 * 接口结果的公共部分：服务端 code（retcode）与 msg、上传下载进度、网络错误和原始报文。
 */
public class CommonResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public int retcode;
    public String msg;
    public transient TransferProgress progress;
    public Exception error;

    private String jsonString;

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
