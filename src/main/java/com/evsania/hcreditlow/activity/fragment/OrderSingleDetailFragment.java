/*
 * Shows one bill's detail. onCreateView reads repayId and repayPeriod from the activity's Intent,
 * builds the views with the period in the title, and gotoLogin asks BillContract for the detail.
 * The reply comes back through onMessage, which passes the billInfo of a successful result to
 * showDetail. showDetail fills three amount fields and, when there are items, a progress list.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.adapter.ProgressAdapter;
import com.evsania.hcreditlow.api.user.data.BillDetailResult;
import com.evsania.hcreditlow.presenter.account.BillContract;
import com.evsania.hcreditlow.model.ProductDetail;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.TextUtils2;

public class OrderSingleDetailFragment extends BasicFragment implements View.OnClickListener {

    private String repayId;
    private BillContract presenter;
    private RecyclerView progressView;
    private TextView principalView;
    private TextView principalMoneyView;
    private TextView stagesMoneyView;
    private Activity activity;
    /**
     * Defaults to 1 when the Intent has no repayPeriod extra. It is formatted into the title, so
     * readIntentExtras must run before initViews.
     */
    private int repayPeriod;
    private View rootView;

    private void initViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(String.format(getString(R.string.order_single_detail_title), repayPeriod));

        principalView = (TextView) rootView.findViewById(R.id.tv_should_repay_number);
        principalMoneyView = (TextView) rootView.findViewById(R.id.tv_principal_money);
        stagesMoneyView = (TextView) rootView.findViewById(R.id.tv_by_stages_money);
        progressView = (RecyclerView) rootView.findViewById(R.id.rv_progress);
        progressView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * repayId is null when the extra is missing, and it is passed on unchanged to loadBillDetail.
     */
    private void readIntentExtras() {
        repayId = activity.getIntent().getStringExtra("repayId");
        repayPeriod = activity.getIntent().getIntExtra("repayPeriod", 1);
    }

    void gotoLogin() {
        showMessage(R.string.base_dialog_text_request);
        presenter.loadBillDetail(repayId);
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // A non-200 retcode shows the server's msg and leaves the fields as inflated. The other
        // code shows only a generic error toast.
        if (msg.what == 536870935) {
            BillDetailResult result = (BillDetailResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                return;
            }
            showDetail(result.billInfo);
        } else if (msg.what == 536870936) {
            showToast(R.string.base_server_error_tip);
        }
    }

    @Override
    protected void initView() {
        presenter = ServiceRegistry.getService(BillContract.class);
    }

    /**
     * A null detail changes nothing. unitPrice is formatted with formatDecimal, while minAmount
     * and maxAmount go through formatYuanCn into the principal and by-stages fields.
     */
    void showDetail(ProductDetail orderItem) {
        if (orderItem != null) {
            principalView.setText(TextUtils2.formatDecimal(orderItem.unitPrice));
            principalMoneyView.setText(TextUtils2.formatYuanCn(orderItem.minAmount));
            stagesMoneyView.setText(TextUtils2.formatYuanCn(orderItem.maxAmount));

            // A count of 0 hides the progress section even when items exist. Otherwise each call
            // builds a new ProgressAdapter, which replaces any earlier one.
            if (orderItem.count == 0 || orderItem.items == null || orderItem.items.size() == 0) {
                rootView.findViewById(R.id.tv_progress_tag).setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else {
                ProgressAdapter adapter = new ProgressAdapter(activity);
                adapter.setItems(orderItem.items);
                progressView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept. On reuse the root view is detached from its previous parent
        // before it is returned, because a View can have only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_order_single_detail, null);
            readIntentExtras();
            initViews();
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        return rootView;
    }
}
