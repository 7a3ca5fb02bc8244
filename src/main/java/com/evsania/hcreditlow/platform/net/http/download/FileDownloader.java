/*
 * Builds a GET request whose response is saved to the given file path and whose listener is handed
 * to HttpRequest. The request then runs only when execute is called.
 */
package com.evsania.hcreditlow.platform.net.http.download;

import com.evsania.hcreditlow.platform.net.base.ResponseListener;
import com.evsania.hcreditlow.platform.net.http.HttpRequest;
import com.evsania.hcreditlow.platform.net.http.ResponseDataType;

/**
 * 下载内容是文件
 */
public class FileDownloader{

    private HttpRequest request;

    public FileDownloader(String url, String fileFullName, ResponseListener listener) {
        this.request = new HttpRequest(listener);
        this.request.setUrl(url);
        this.request.setFilePath(fileFullName);

        this.request.setHttpMethod(ResponseDataType.HttpMethod.GET);
        // The FILE response type goes together with the file path set above.
        this.request.setResponseDataType(ResponseDataType.FILE);
    }

    /**
     * Each call runs the same HttpRequest object that the constructor configured.
     */
    public void execute() {
        this.request.execute();
    }
}
