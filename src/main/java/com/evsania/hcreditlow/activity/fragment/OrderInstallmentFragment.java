/*
 * Lists one bill's installments under two tabs: unfinished (repayMap key 2) and finished (repayMap
 * key 1). onCreateView inflates once, binds views, sizes the tab indicator and requests the bill
 * children for the "baseId" extra. onMessage hands the reply to showBillInfo. The tab bar appears
 * only when finished items exist, and an overdue header is added to the unfinished list when the
 * "status" extra is 3 and late days are nonzero. Tapping a repayment opens OrderActivity with that
 * item's id and period.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.OrderActivity;
import com.evsania.hcreditlow.activity.adapter.RepaymentAdapter;
import com.evsania.hcreditlow.api.user.data.BillListChildResult;
import com.evsania.hcreditlow.presenter.account.BillContract;
import com.evsania.hcreditlow.model.BillItem;
import com.evsania.hcreditlow.model.OrderMapInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;

import java.util.List;

public class OrderInstallmentFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private BillContract billService;

    // top layout
    private View topLayout;
    private TextView unfinishedTagView;
    private TextView finishedTagView;
    private View indicatorView;
    /**
     * Half the display width, set by initIndicatorWidth and used both as the indicator's width and
     * as its slide distance.
     */
    private int indicatorWidth;
    private ListView unfinishedListView;
    private ListView finishedListView;

    // header view for unfinished list
    private View overdueHeaderView;
    private TextView overdueDayView;
    private TextView overdueTipsView;

    // header view for finished list
    private TextView finishedSizeView;
    private TextView finishedOverdueTipsView;

    /**
     * Filled from the "status" extra (default -1); only the value 3 enables the overdue header in
     * showUnfinishedList.
     */
    private int status = -1;

    /**
     * The tab bar starts hidden until showBillInfo finds finished items. The overdue header is
     * inflated here but added only when needed. The finished header is added now, before any
     * adapter is set.
     */
    private void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.bill_list_child_title);

        topLayout = rootView.findViewById(R.id.ll_top_tag);
        topLayout.setVisibility(View.GONE);
        unfinishedTagView = (TextView) rootView.findViewById(R.id.tv_unfinished_tag);
        unfinishedTagView.setOnClickListener(this);
        finishedTagView = (TextView) rootView.findViewById(R.id.tv_finished_tag);
        finishedTagView.setOnClickListener(this);
        indicatorView = rootView.findViewById(R.id.view_split_tag);
        unfinishedListView = (ListView) rootView.findViewById(R.id.order_unfinished_list_view);
        finishedListView = (ListView) rootView.findViewById(R.id.order_finished_list_view);
        AppUiHelper.setupPlainListView(unfinishedListView);
        AppUiHelper.setupPlainListView(finishedListView);

        overdueHeaderView = View.inflate(activity, R.layout.layout_order_repayment_header, null);
        overdueDayView = (TextView) overdueHeaderView.findViewById(R.id.tv_order_overdue_day);
        overdueTipsView = (TextView) overdueHeaderView.findViewById(R.id.tv_repayment_overdue_tips);

        View finishHeaderView = View.inflate(activity, R.layout.layout_order_finished_header, null);
        finishedSizeView = (TextView) finishHeaderView.findViewById(R.id.tv_order_finished_size);
        finishedOverdueTipsView = (TextView) finishHeaderView.findViewById(R.id.tv_overdue_tips);
        finishedListView.addHeaderView(finishHeaderView);
    }

    private void initData() {
        Intent intent = activity.getIntent();
        String baseId = intent.getStringExtra("baseId");
        status = intent.getIntExtra("status", -1);
        showMessage(R.string.base_dialog_text_loading);
        billService.loadBillChildren(baseId);
    }

    /**
     * A tag of 2 selects the unfinished tab; any other value selects the finished tab. It swaps
     * the label colours, the list visibility and the indicator position.
     */
    private void switchTab(int tag) {
        if (tag == 2) {
            unfinishedTagView.setTextColor(getResources().getColor(R.color.blue_general_lable));
            finishedTagView.setTextColor(getResources().getColor(R.color.black_general_title));
            unfinishedListView.setVisibility(View.VISIBLE);
            finishedListView.setVisibility(View.GONE);
            animateIndicator(false);
        } else {
            unfinishedTagView.setTextColor(getResources().getColor(R.color.black_general_title));
            finishedTagView.setTextColor(getResources().getColor(R.color.blue_general_lable));
            unfinishedListView.setVisibility(View.GONE);
            finishedListView.setVisibility(View.VISIBLE);
            animateIndicator(true);
        }
    }

    /**
     * true animates translationX from 0 to indicatorWidth and false animates it back to 0, over
     * 250 ms. For example, on a 1080 px wide display the indicator moves 540 px.
     */
    private void animateIndicator(boolean fromRightToLeft) {
        ObjectAnimator animator;
        if (fromRightToLeft) {
            animator = ObjectAnimator.ofFloat(indicatorView, "translationX", 0.0f, indicatorWidth);
        } else {
            animator = ObjectAnimator.ofFloat(indicatorView, "translationX", indicatorWidth, 0.0f);
        }
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Must run after gotoLogin has bound indicatorView. For example, a 1080 px display gives an
     * indicator 540 px wide, one tab's width out of two.
     */
    private void initIndicatorWidth() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        ViewGroup.LayoutParams params = indicatorView.getLayoutParams();
        indicatorWidth = display.getWidth() / 2;
        params.width = indicatorWidth;
        indicatorView.setLayoutParams(params);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 536870941) {
            BillListChildResult res = (BillListChildResult) msg.obj;
            if (res.retcode != 200) {
                showToast(res.msg);
            } else {
                showBillInfo(res.orderMapInfo);
            }
        } else if (msg.what == 536870942) {
            showToast(R.string.base_server_error_tip);
        }
    }

    /**
     * With no finished items, only the unfinished list is shown. Otherwise the tab bar is shown,
     * both lists are filled, and the finished list is hidden so the unfinished list is the first
     * one visible.
     */
    void showBillInfo(OrderMapInfo orderMapInfo) {
        if (orderMapInfo == null) return;
        List<BillItem> finishedList = orderMapInfo.repayMap.get(1);
        if (finishedList == null || finishedList.size() == 0) {
            showUnfinishedOnly(orderMapInfo.repayMap.get(2), orderMapInfo);
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        showFinishedList(finishedList, orderMapInfo);
        finishedListView.setVisibility(View.GONE);
        showUnfinishedList(orderMapInfo.repayMap.get(2), orderMapInfo);
    }

    private void showUnfinishedOnly(List<BillItem> unfinishedList, OrderMapInfo orderMapInfo) {
        topLayout.setVisibility(View.GONE);
        finishedListView.setVisibility(View.GONE);
        unfinishedListView.setVisibility(View.VISIBLE);
        showUnfinishedList(unfinishedList, orderMapInfo);
    }

    /**
     * Does nothing when the list is null. It gives the list a mode-0 adapter that opens the
     * repayment screen on click.
     */
    void showUnfinishedList(List<BillItem> unfinishedList, OrderMapInfo orderMapInfo) {
        if (unfinishedList == null) return;

        RepaymentAdapter adapter = new RepaymentAdapter(activity, unfinishedList, 0);
        adapter.setOnRepaymentClickListener(itemClickListener);
        unfinishedListView.setAdapter(adapter);

        // The sign of nowLateDays is dropped, so -4 and 4 both give 4; zero adds no header.
        if (status == 3) {
            int overdueDay = orderMapInfo.nowLateDays;
            if (overdueDay < 0) {
                overdueDay = -overdueDay;
            }
            if (overdueDay > 0) {
                unfinishedListView.addHeaderView(overdueHeaderView);
                // For loan product type "2" the day count is always shown. For other types, up to
                // five days hides both day views and swaps in the alternative title. For example,
                // 3 days shows only the title, while 8 shows "8".
                if("2".equals(ConfigManager.getValue("loan_product_type"))){
                    overdueDayView.setText(String.valueOf(overdueDay));
                }else{// other product types: up to five days overdue shows a title without the day count
                    if (overdueDay<=5){
                        overdueHeaderView.findViewById(R.id.tv_order_overdue_day).setVisibility(View.GONE);
                        overdueHeaderView.findViewById(R.id.tv_order_overdue_day_text).setVisibility(View.GONE);
                        TextView topTip = (TextView) overdueHeaderView.findViewById(R.id.tv_overdue_title);
                        topTip.setText(R.string.overdue_repay_affirm_day_layble_1);
                    }else{
                        overdueDayView.setText(String.valueOf(overdueDay));
                    }
                }
                // The tip combines the current late fee with the late fee already returned, both
                // formatted by formatDecimal.
                String overdueTips = String.format(getString(R.string.bill_installment_repayment_overdue_tips), TextUtils2.formatDecimal(orderMapInfo.nowLateFeeAmount), TextUtils2.formatDecimal(orderMapInfo.returnedLateFeeAmount));
                overdueTipsView.setText(overdueTips);
            }
        }
    }

    /**
     * Fills the finished tab and its header count, where 5 items shows "5". The overdue tip uses
     * total minus current late days, like the settled-bill screen, but hides with GONE so no space
     * is left.
     */
    void showFinishedList(List<BillItem> finishedList, OrderMapInfo orderMapInfo) {
        if (finishedList == null) return;

        RepaymentAdapter adapter = new RepaymentAdapter(activity, finishedList, 1);
        adapter.setOnRepaymentClickListener(itemClickListener);
        finishedListView.setAdapter(adapter);

        finishedSizeView.setText(String.valueOf(finishedList.size()));

        int overdueSize = orderMapInfo.totalLateDays - orderMapInfo.nowLateDays;
        if (overdueSize > 0) {
            String overdueTips = String.format(getString(R.string.bill_installment_overdue_tips), overdueSize + "", TextUtils2.formatDecimal(orderMapInfo.returnedLateFeeAmount));
            finishedOverdueTipsView.setText(overdueTips);
            finishedOverdueTipsView.setVisibility(View.VISIBLE);
        } else {
            finishedOverdueTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    protected void initView() {
        billService = ServiceRegistry.getService(BillContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.tv_unfinished_tag:
                switchTab(2);
                break;
            case R.id.tv_finished_tag:
                switchTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view once, sizing the indicator between binding and loading, and on later
        // calls detaches the cached view from its old parent before reusing it.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_order_installment, null);
            gotoLogin();
            initIndicatorWidth();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Shared by both adapters. It opens OrderActivity through FragmentNavigator with the constant
     * 8 and a bundle carrying the item's repayId and repayPeriod.
     */
    private RepaymentAdapter.OnRepaymentClickListener itemClickListener = new RepaymentAdapter.OnRepaymentClickListener() {
        @Override
        public void onRepaymentClick(BillItem item) {
            String billId = item.repayId;
            Bundle bundle = new Bundle();
            bundle.putString("repayId", billId);
            bundle.putInt("repayPeriod", item.repayPeriod);
            FragmentNavigator.startActivityFromContextWithBundle(activity, OrderActivity.class, 8, bundle);
        }
    };
}
