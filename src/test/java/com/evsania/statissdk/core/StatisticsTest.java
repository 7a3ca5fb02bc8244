package com.evsania.statissdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.service.CommonService;
import com.evsania.statissdk.db.dao.DbManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

/** Statistics recorded in SQLite and uploaded in a batch to the URL the init reply names. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void rowsStayUntilAnUploadSucceedsThenGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DbManager db = DbManager.getInstance(app);

        // an upload that fails keeps the rows for the next attempt
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        StatisApi.configure("http://127.0.0.1:" + closed + "/api/statis/upload", 0);
        StatisApi.recordEventWithLabel("AE00003", "wa-guide");
        StatisApi.upload();
        AppRun.pumpUntil(() -> false, 1500);
        assertTrue(db.count() > 0);

        // the splash's init reply names the upload URL; CommonService then sends the batch
        int before = AppRun.server().received("statistics").size();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertNotNull(AppRun.nextStarted(init, 20000));
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (CommonService.class.getName().equals(i.getComponent().getClassName())) start = i;
        }
        assertNotNull("the splash did not start CommonService", start);
        assertEquals(1, start.getIntExtra("DO_TYPE", 0));
        Robolectric.buildService(CommonService.class, start).create().startCommand(0, 1);

        assertTrue(AppRun.pumpUntil(() -> db.count() == 0, 10000));
        boolean appStart = false, event = false;
        for (Map<String, String> row : AppRun.server().received("statistics").subList(before, AppRun.server().received("statistics").size())) {
            appStart |= "AA001".equals(row.get("currentEventCode"));
            event |= "AE00003".equals(row.get("currentEventCode")) && "wa-guide".equals(row.get("currentEventParams"));
        }
        assertTrue("app start not uploaded", appStart);
        assertTrue("event not uploaded", event);
    }
}
