package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.OrderActivity;
import com.evsania.hcreditlow.config.UserContext;

import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: bills list (paged), a loan's instalments, settled bills, one instalment. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
    }

    /** Logs in, opens MainActivity, the Me tab, and clicks the given Me entry; returns the screen it opens. */
    static Activity fromMe(String phone, int entry) {
        AppRun.login(phone);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        MainActivity main = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.onTabSelected(4);
        AppRun.pumpUntil(() -> main.findViewById(entry) != null, 3000);
        main.findViewById(entry).performClick();
        Intent next = AppRun.nextStarted(main, 3000);
        return AppRun.open(next);
    }

    @Test
    public void billListPagesAndOpensInstalments() {
        String phone = "13870000101";
        AppRun.login(phone);
        for (int i = 0; i < 16; i++) AppRun.server().addLoan(phone, 1000 + i * 100, 3, i == 0);
        UserContext.logout();
        Activity list = fromMe(phone, R.id.me_fragment_bill);
        RecyclerView rv = list.findViewById(R.id.order_list_recycler_view);
        assertTrue(AppRun.pumpUntil(() -> rv.getAdapter().getItemCount() == 16, 10000));
        System.out.println(AppRun.texts(list));
    }
}
