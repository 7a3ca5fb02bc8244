package com.evsania.hcreditlow.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.adapter.OrderAdapter;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.presenter.account.LoanContract;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Bills list (paged), a loan's instalments, settled bills, one instalment. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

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
    }

    /** Opens MainActivity (the running task's top, as on a device), the Me tab, and clicks the given Me entry; returns the screen it opens. */
    static Activity fromMe(int entry) {
        AppRun.mainOnTop();
        MainActivity main = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.onTabSelected(4);
        AppRun.pumpUntil(() -> main.findViewById(entry) != null, 3000);
        main.findViewById(entry).performClick();
        Intent next = AppRun.nextStarted(main, 3000);
        return AppRun.open(next);
    }

    private static int orders(RecyclerView rv) {
        return ((OrderAdapter) rv.getAdapter()).getOrders().size();
    }

    /** 15 a page; load more appends page 2; pull to refresh reloads page 1; a later load more appends again. */
    @Test
    public void billListPagesRefreshesAndOpensInstalments() {
        String phone = "13870000101";
        AppRun.login(phone);
        for (int i = 0; i < 16; i++) AppRun.server().addLoan(phone, 1000 + i * 100, 3, i == 0);
        // the oldest open loan (row 14) gets a repayment in progress: status 2
        ServiceRegistry.getService(LoanContract.class).submitRepayment("0", "", "");
        assertTrue(AppRun.pumpUntil(() -> AppRun.server().user(phone).getJSONObject("home").getIntValue("status") == 11, 10000));
        Activity list = fromMe(R.id.me_fragment_bill);
        RecyclerView rv = list.findViewById(R.id.order_list_recycler_view);
        assertTrue(AppRun.pumpUntil(() -> orders(rv) == 15, 10000));
        assertEquals("¥2500.00", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_borrow_money)).getText().toString());

        rv.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppRun.pumpUntil(() -> orders(rv) == 16, 10000));
        rv.scrollToPosition(15);
        AppRun.pumpUntil(() -> rv.findViewHolderForAdapterPosition(15) != null, 2000);
        assertEquals("待还款", ((TextView) rv.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.tv_status)).getText().toString());
        rv.findViewHolderForAdapterPosition(15).itemView.performClick();
        Intent settled = AppRun.nextStarted(list, 3000);
        assertEquals(72, settled.getIntExtra("FRAGMNET_TYPE", 0));
        Activity finished = AppRun.open(settled);
        ListView paid = finished.findViewById(R.id.order_finished_list_view);
        assertTrue(AppRun.pumpUntil(() -> paid.getAdapter() != null && paid.getAdapter().getCount() == 3, 10000));

        XRefreshView refresh = list.findViewById(R.id.order_list_xrefreshview);
        rv.scrollToPosition(0);
        AppRun.pumpUntil(() -> !rv.canScrollVertically(-1), 2000);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 800, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppRun.pumpUntil(() -> orders(rv) == 15, 10000));
        rv.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AppRun.pumpUntil(() -> orders(rv) == 16, 10000));

        rv.scrollToPosition(0);
        AppRun.pumpUntil(() -> rv.findViewHolderForAdapterPosition(0) != null, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = AppRun.nextStarted(list, 3000);
        assertEquals(71, next.getIntExtra("FRAGMNET_TYPE", 0));
        Activity installments = AppRun.open(next);
        ListView unfinished = installments.findViewById(R.id.order_unfinished_list_view);
        assertTrue(AppRun.pumpUntil(() -> unfinished.getAdapter() != null && unfinished.getAdapter().getCount() == 3, 10000));
        unfinished.getAdapter().getView(0, null, unfinished).findViewById(R.id.ll_item).performClick();
        Activity detail = AppRun.open(AppRun.nextStarted(installments, 3000));
        TextView principal = detail.findViewById(R.id.tv_principal_money);
        assertTrue(AppRun.pumpUntil(() -> principal.getText().length() > 0, 10000));
        assertEquals("833.33元", principal.getText().toString());
    }
}
