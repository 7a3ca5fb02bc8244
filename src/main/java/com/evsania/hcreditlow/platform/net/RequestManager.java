package com.evsania.hcreditlow.platform.net;

import com.evsania.hcreditlow.platform.net.base.AbstractRequestDispatcher;
import com.evsania.hcreditlow.platform.net.base.IRequestDispatcher;
import com.evsania.hcreditlow.platform.net.base.IRequestItem;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.net.base.RequestTask;
import com.evsania.hcreditlow.platform.net.http.HttpRequestTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 按协议类型把请求交给对应的分发器；目前只有 HTTP。
 */
public class RequestManager {

    private static RequestManager instance;

    private final Map<ProtocolType, IRequestDispatcher> dispatchers = new HashMap<ProtocolType, IRequestDispatcher>();

    private RequestManager() {
        dispatchers.put(ProtocolType.HTTP, new AbstractRequestDispatcher() {
            @Override
            public RequestTask createHandler() {
                return new HttpRequestTask();
            }
        });
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void addRequest(IRequestItem req) {
        dispatchers.get(req.getProtocolType()).addRequest(req);
    }
}
