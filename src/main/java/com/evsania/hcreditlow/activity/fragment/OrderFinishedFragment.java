/*
 * Shows the settled installments of one bill. onCreateView inflates the layout once, and gotoLogin
 * binds the header, the summary texts and the list. initData reads the "baseId" extra and asks
 * billService to load the bill's children. The reply reaches onMessage, which passes it to
 * showBillInfo to fill the list, the count and the overdue summary. Back closes the activity.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.adapter.RepaymentAdapter;
import com.evsania.hcreditlow.api.user.data.BillListChildResult;
import com.evsania.hcreditlow.presenter.account.BillContract;
import com.evsania.hcreditlow.model.BillItem;
import com.evsania.hcreditlow.model.OrderMapInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.util.List;

public class OrderFinishedFragment extends BasicFragment implements
        View.OnClickListener {

    private Activity activity;
    private View rootView;
    private BillContract billService;

    private TextView topStatusView;
    private TextView overdueTipsView;
    private ListView listView;

    private void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.bill_list_child_title);

        topStatusView = (TextView) rootView.findViewById(R.id.tv_top_status);
        overdueTipsView = (TextView) rootView.findViewById(R.id.tv_overdue_tips);
        listView = (ListView) rootView.findViewById(R.id.order_finished_list_view);
        AppUiHelper.setupPlainListView(listView);
    }

    private void initData() {
        Intent intent = activity.getIntent();
        String baseId = intent.getStringExtra("baseId");
        // The loading dialog is shown while the bill reply is pending; onMessage handles the data
        // reply and its error code.
        showMessage(R.string.base_dialog_text_loading);
        billService.loadBillChildren(baseId);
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

    void showBillInfo(OrderMapInfo orderMapInfo) {
        if (orderMapInfo == null) {
            return;
        }

        // Map key 1 holds the finished items, which the adapter shows in mode 1. If the key is
        // missing or the list is empty, the method returns and the views stay as laid out.
        List<BillItem> finishedList = orderMapInfo.repayMap.get(1);
        if (finishedList == null || finishedList.size() <= 0) return;

        RepaymentAdapter adapter = new RepaymentAdapter(activity, finishedList, 1);
        listView.setAdapter(adapter);

        String finishedTips = String.format(getString(R.string.bill_installment_finished_tips), "" + finishedList.size());
        topStatusView.setText(finishedTips);

        // Late days on settled periods are the total minus the current ones. For example, total 7
        // and now 3 gives 4, which is shown with returnedLateFeeAmount. Zero or less hides the tip
        // with INVISIBLE, so its space is kept.
        int overdueSize = orderMapInfo.totalLateDays - orderMapInfo.nowLateDays;
        if (overdueSize > 0) {
            String overdueTips = String.format(getString(R.string.bill_installment_overdue_tips), overdueSize + "", TextUtils2.formatDecimal(orderMapInfo.returnedLateFeeAmount));
            overdueTipsView.setText(overdueTips);
            overdueTipsView.setVisibility(View.VISIBLE);
        } else {
            overdueTipsView.setVisibility(View.INVISIBLE);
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

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates once and reuses the view, detaching it from a previous parent, since a view
        // with a parent cannot be added to a new container.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_order_finished, null);
            gotoLogin();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }
}
