package com.evsania.hcreditlow.platform.net.http;

import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.net.base.RequestTask;
import com.evsania.hcreditlow.platform.net.base.ResponseListener;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 用 HttpURLConnection 在后台线程执行一个 HttpRequest，依次报告 START、PROGRESS（上传或下载时）
 * 和一个结束事件：SUCCESS；HTTP 状态非 2xx、IO 错误或报文不是 JSON 时 ERROR；找不到主机时 NO_NETWORK。
 */
public class HttpRequestTask extends RequestTask {

    private static final String TAG = "HttpRequestTask";
    private static final int BUFFER_SIZE = 8192;

    @Override
    public void run() {
        HttpRequest request = (HttpRequest) requestItem;
        ResponseListener listener = request.getRequestHandler();
        HttpResponseHolder response = new HttpResponseHolder();
        listener.onResponse(ResponseEvent.START, response);

        ResponseEvent result;
        HttpURLConnection conn = null;
        try {
            String charset = request.getCharset();
            boolean post = request.getHttpMethod() == ResponseDataType.HttpMethod.POST;
            boolean upload = request.getRequestType() == ResponseDataType.RequestType.UPLOAD;
            String url = request.getUrl();
            byte[] body = null;
            String contentType = null;
            if (upload) {
                String boundary = "----hcreditlow" + System.nanoTime();
                body = buildMultipart(request, boundary);
                contentType = "multipart/form-data; boundary=" + boundary;
            } else if (post) {
                body = buildForm(request).getBytes(charset);
                contentType = "application/x-www-form-urlencoded; charset=" + charset;
            } else if (!request.getParamNames().isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + buildForm(request);
            }
            Logger.debug(TAG, (post || upload ? "POST " : "GET ") + url);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(post || upload ? "POST" : "GET");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                int lastPercent = -1;
                for (int off = 0; off < body.length; off += BUFFER_SIZE) {
                    int len = Math.min(BUFFER_SIZE, body.length - off);
                    out.write(body, off, len);
                    if (upload) {
                        lastPercent = progress(listener, response, body.length, off + len, lastPercent);
                    }
                }
                out.close();
            }

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                if (request.getResponseDataType() == ResponseDataType.FILE) {
                    File file = new File(request.getFilePath());
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        long total = conn.getContentLength();
                        long done = 0;
                        int lastPercent = -1;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            lastPercent = progress(listener, response, total, done, lastPercent);
                        }
                    } finally {
                        out.close();
                    }
                    response.setResponseData(file.getPath());
                } else {
                    String text = new String(readAll(in), charset);
                    ResultItem item = new ResultItem(new JSONObject(text));
                    item.setJsonString(text);
                    response.setResponseData(item);
                }
            } finally {
                in.close();
            }
            result = ResponseEvent.SUCCESS;
        } catch (UnknownHostException e) {
            Logger.error(TAG, "no network: " + e);
            response.setError(e);
            result = ResponseEvent.NO_NETWORK;
        } catch (Exception e) {
            Logger.error(TAG, "request failed: " + e);
            response.setError(e);
            result = ResponseEvent.ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        listener.onResponse(result, response);
    }

    /**
     * 进度百分比变化时（总长未知时每块）报告一次 PROGRESS，返回当前百分比。
     */
    private int progress(ResponseListener listener, HttpResponseHolder response, long total, long done, int lastPercent) {
        int percent = total > 0 ? (int) (done * 100 / total) : -1;
        if (percent == -1 || percent > lastPercent) {
            response.setProgress(total, done);
            listener.onResponse(ResponseEvent.PROGRESS, response);
        }
        return percent;
    }

    private static String buildForm(HttpRequest request) throws IOException {
        StringBuilder sb = new StringBuilder();
        List<String> names = request.getParamNames();
        List<Object> values = request.getParamValues();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(names.get(i), request.getCharset())).append('=')
                    .append(URLEncoder.encode(text(values.get(i)), request.getCharset()));
        }
        return sb.toString();
    }

    private static byte[] buildMultipart(HttpRequest request, String boundary) throws IOException {
        String charset = request.getCharset();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        List<String> names = request.getParamNames();
        List<Object> values = request.getParamValues();
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
            if (value instanceof File) {
                File file = (File) value;
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                buf.write(head.toString().getBytes(charset));
                InputStream in = new FileInputStream(file);
                try {
                    buf.write(readAll(in));
                } finally {
                    in.close();
                }
            } else {
                head.append("\r\n\r\n").append(text(value));
                buf.write(head.toString().getBytes(charset));
            }
            buf.write("\r\n".getBytes(charset));
        }
        buf.write(("--" + boundary + "--\r\n").getBytes(charset));
        return buf.toByteArray();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
