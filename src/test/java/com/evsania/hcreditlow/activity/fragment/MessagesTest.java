package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.config.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Message centre (paged), system messages as the home's rolling tips, notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Application app;

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Leaves no screen of this test listening for the next test's replies. */
    @After
    public void dropScreens() {
        AppRun.dropScreens();
    }

    @Before
    public void reset() {
        UserContext.logout();
        AppRun.dropScreens();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        AppRun.mainOnTop();
    }

    @Test
    public void systemMessagesAndNoticesShowOnTheHomePage() {
        AppRun.server().addSystemMessage("尾号0301的用户成功借款3000元");
        AppRun.nextStarted(Robolectric.buildActivity(InitActivity.class).setup().get(), 20000);
        MainActivity main = AppRun.open(new Intent(app, MainActivity.class));
        assertTrue(AppRun.pumpUntil(() -> main.findViewById(R.id.tv_notice_content) != null, 10000));
        assertTrue(AppRun.texts(main).contains("尾号0301的用户成功借款3000元"));
        TextView notice = main.findViewById(R.id.tv_notice_content);
        assertEquals("借款费用一目了然，点击查看费率计算", notice.getText().toString());
        notice.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/h5/rate_calculate"));
    }

    @Test
    public void messageCentrePagesAndOpensAMessage() throws Exception {
        String phone = "13870000301";
        AppRun.login(phone);
        for (int i = 1; i <= 17; i++) AppRun.server().addUserMessage(phone, "通知" + i, "内容" + i);
        MainActivity main = AppRun.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tv_title_right).performClick();
        Activity centre = AppRun.open(AppRun.nextStarted(main, 3000));
        RecyclerView rv = centre.findViewById(R.id.recycler_view);
        assertTrue(AppRun.pumpUntil(() -> rv.getAdapter().getItemCount() == 16, 10000));
        assertEquals("通知17", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_msg_title)).getText().toString());
        rv.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppRun.pumpUntil(() -> rv.getAdapter().getItemCount() == 18, 10000));
        rv.scrollToPosition(0);
        AppRun.pumpUntil(() -> rv.findViewHolderForAdapterPosition(0) != null, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_msg_item_wrap).performClick();
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(AppRun.server().baseUrl() + "/h5/message?id="));
        String page = new String(new URL(web.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("通知17") && page.contains("内容17"));
    }
}
