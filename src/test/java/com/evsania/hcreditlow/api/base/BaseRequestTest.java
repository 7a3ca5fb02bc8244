package com.evsania.hcreditlow.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Platform core: a BaseRequest sent through HttpRequest to the backend replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    private final List<ResponseEvent> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> global = new ArrayList<>();
    private volatile DynaCommonResult last;
    private final Handler globalHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            global.add(msg.what);
        }
    };

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void listen() {
        UserContext.logout();
        MessageDispatcher.getInstance().addHandler(globalHandler);
    }

    @After
    public void stopListening() {
        MessageDispatcher.getInstance().removeHandler(globalHandler);
    }

    /** Sends a form POST to the URL and waits for its final event. */
    @SuppressWarnings("unchecked")
    private DynaCommonResult post(String url, String name, Object value) {
        events.clear();
        global.clear();
        last = null;
        DynaRequest request = new DynaRequest(null, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult result) {
                events.add(event);
                if (event != ResponseEvent.START) last = result;
            }
        });
        request.setUrl(url);
        request.addParam(name, value);
        request.send();
        assertTrue("no final event", AppRun.pumpUntil(() -> events.size() > 1 && ResponseEvent.isFinish(events.get(events.size() - 1)), 10000));
        AppRun.pumpUntil(() -> false, 100);
        assertEquals(ResponseEvent.START, events.get(0));
        return last;
    }

    @Test
    public void successCarriesTheParamsAndTheSharedFields() {
        DynaCommonResult result = post(ApiUrls.getInstance().updateDeviceTokenUrl(), "deviceToken", "客户端-1");
        assertEquals(ResponseEvent.SUCCESS, events.get(events.size() - 1));
        assertEquals(200, result.retcode);
        assertTrue(result.getJsonString().contains("\"code\":200"));
        List<Map<String, String>> got = AppRun.server().received("devicetoken");
        Map<String, String> sent = got.get(got.size() - 1);
        assertEquals("客户端-1", sent.get("deviceToken"));
        assertEquals("3", sent.get("vertype"));
        assertTrue(sent.get("timestamp").matches("\\d{14}"));
        assertTrue(global.isEmpty());
    }

    @Test
    public void serverCodesReachTheCallbackAndTheGlobalMessages() {
        // not logged in: code 1 is posted as 268435459
        DynaCommonResult result = post(ApiUrls.getInstance().getUserInfoUrl(), "x", 1);
        assertEquals(ResponseEvent.SUCCESS, events.get(events.size() - 1));
        assertEquals(1, result.retcode);
        assertEquals("请先登录", result.msg);
        assertEquals(Collections.singletonList(268435459), global);

        // a business error code is the caller's alone: no global message
        result = post(ApiUrls.getInstance().checkImageCodeUrl(), "imgcode", "0000");
        assertEquals(1000009, result.retcode);
        assertEquals("图形验证码错误", result.msg);
        assertTrue(global.isEmpty());
    }

    @Test
    public void aRefusedConnectionEndsInError() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        DynaCommonResult result = post("http://127.0.0.1:" + port + "/usercenter/sys/init", "x", 1);
        assertEquals(ResponseEvent.ERROR, events.get(events.size() - 1));
        assertNotNull(result.error);
        assertFalse(result.retcode == 200);
        assertTrue(global.isEmpty());
    }
}
