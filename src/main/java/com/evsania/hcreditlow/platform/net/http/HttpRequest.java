package com.evsania.hcreditlow.platform.net.http;

import com.evsania.hcreditlow.platform.net.base.AbstractRequestItem;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.net.base.ResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一个 HTTP 请求：POST 为表单提交，参数中有 File 时为 multipart 上传；
 * 答复类型为 FILE 时把答复体存到 filePath。execute() 异步执行，事件交给 ResponseListener。
 */
public class HttpRequest extends AbstractRequestItem {

    private static final AtomicLong ids = new AtomicLong();

    private String url;
    private String charset = "UTF-8";
    private String filePath;
    private ResponseDataType.HttpMethod httpMethod = ResponseDataType.HttpMethod.GET;
    private ResponseDataType responseDataType = ResponseDataType.JSON;

    /**
     * 参数按加入顺序发送，同名参数可以有多个。
     */
    private final List<String> paramNames = new ArrayList<String>();
    private final List<Object> paramValues = new ArrayList<Object>();

    public HttpRequest(ResponseListener listener) {
        super(listener);
        requestId = "http-" + ids.incrementAndGet();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPost(boolean post) {
        httpMethod = post ? ResponseDataType.HttpMethod.POST : ResponseDataType.HttpMethod.GET;
    }

    public void setHttpMethod(ResponseDataType.HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public ResponseDataType.HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }

    public void setResponseDataType(ResponseDataType responseDataType) {
        this.responseDataType = responseDataType;
    }

    public ResponseDataType getResponseDataType() {
        return responseDataType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 值可以是 String、数字、布尔或 File；null 按空串发送。
     */
    public void addParam(String name, Object value) {
        paramNames.add(name);
        paramValues.add(value);
    }

    public void addStringParam(String name, String value) {
        addParam(name, value);
    }

    public List<String> getParamNames() {
        return paramNames;
    }

    public List<Object> getParamValues() {
        return paramValues;
    }

    public ResponseDataType.RequestType getRequestType() {
        if (responseDataType == ResponseDataType.FILE) {
            return ResponseDataType.RequestType.DOWNLOAD;
        }
        for (Object value : paramValues) {
            if (value instanceof File) {
                return ResponseDataType.RequestType.UPLOAD;
            }
        }
        return ResponseDataType.RequestType.NORMAL;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.HTTP;
    }

    public void execute() {
        send();
    }
}
