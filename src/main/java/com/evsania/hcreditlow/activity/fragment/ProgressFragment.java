/*
 * Shows a loan's amount, time and period and a progress timeline, using the HomeView service.
 * onCreateView reads the type extra, binds the views in gotoLogin, then calls loadProgress, which
 * shows a loading message and calls loadProtocol on the presenter. onMessage handles the replies:
 * a successful 1610612751 result fills the screen through showProgress, a successful 1048579
 * result marks the loan info done and calls loadProgress again, and the other codes show errors.
 * loadState records these two stages. A type of 1 hides the content block and uses a different
 * title.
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
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.model.ProductItem;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.view.NoNetRefreshView;

import java.util.ArrayList;
import java.util.List;

public class ProgressFragment extends BasicFragment implements View.OnClickListener {

    private TextView borrowMoneyView;
    private TextView borrowTimeView;
    private TextView byStagesView;
    private RecyclerView progressView;
    private HomeView presenter;
    private ProgressAdapter progressAdapter;
    private NoNetRefreshView errorView;
    private Activity activity;
    /**
     * Read from the type extra. It is -1 when the extra is absent and stays 0 when there is no
     * Intent. Only the value 1 changes behaviour.
     */
    private int type;
    private View rootView;

    /**
     * Moves to LOAD_INFO_FINISH on a successful 1048579 reply. It moves to LOAD_PROGRESS_FINISH
     * only when a successful progress reply comes after that.
     */
    int loadState = LOAD_INFO_NOTHING;
    static final int LOAD_INFO_NOTHING = 0;         // 未加载借款信息
    static final int LOAD_INFO_FINISH = 1;          // 借款信息加载完成
    static final int LOAD_PROGRESS_FINISH = 2;      // 进度加载完成

    /**
     * The title comes from the Intent's title extra, falling back to the open-account title when
     * there is no Intent or no extra. A type of 1 overrides both with the borrow-detail title. The
     * adapter is created here, before any reply, because showProgress writes into it. Its item
     * click listener does nothing.
     */
    void gotoLogin() {
        String title;
        if (activity.getIntent () == null || activity.getIntent ().getStringExtra ("title") == null) {
            title = getString (R.string.progress_open_account_title);
        } else {
            title = activity.getIntent ().getStringExtra ("title");
        }
        if (type == 1) title = getString(R.string.progress_borrow_detail_title);
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setText(title);

        borrowMoneyView = (TextView) rootView.findViewById(R.id.tv_progress_borrow_money);
        borrowTimeView = (TextView) rootView.findViewById(R.id.tv_progress_borrow_time);
        byStagesView = (TextView) rootView.findViewById(R.id.tv_progress_by_stages);
        progressView = (RecyclerView) rootView.findViewById(R.id.rv_progress);
        progressView.setLayoutManager(new LinearLayoutManager(activity));
        progressAdapter = new ProgressAdapter(activity);
        progressView.setAdapter(progressAdapter);
        progressAdapter.setOnItemClickListener(new ProgressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 1610612751) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                return;
            }
            // The state only advances from LOAD_INFO_FINISH, so a progress reply that comes first
            // leaves it at LOAD_INFO_NOTHING.
            if (loadState == LOAD_INFO_FINISH) {
                loadState = LOAD_PROGRESS_FINISH;
            }
            showProgress(result.data);
            // For type 1 the content block stays hidden, as readType left it. The progress list
            // and the error view switch for every type.
            if (type != 1) {
                rootView.findViewById(R.id.fragment_progress_content).setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.rv_progress).setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else if (msg.what == 1610612752) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 1048579) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                return;
            }
            loadState = LOAD_INFO_FINISH;
            // Calls the presenter again without a second loading message.
            loadProgress(false);
            if (type != 1) {
                rootView.findViewById(R.id.fragment_progress_content).setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.rv_progress).setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else if (msg.what == 1048580) {
            // Of the two error codes, only this one also dismisses the loading dialog.
            showToast(R.string.base_server_error_tip);
            dismissLoading();
        } else if (msg.what == 1000007) {
            rootView.findViewById(R.id.rv_progress).setVisibility(View.GONE);
            if (type != 1) {
                rootView.findViewById(R.id.fragment_progress_content).setVisibility(View.GONE);
            }
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.stopLoading();
    }

    /**
     * item must hold a nested ResultItem under "data", which is cast and read without a check. A
     * missing "loaninfo" only skips the three header fields.
     */
    void showProgress(ResultItem item) {
        ResultItem data = (ResultItem) item.get("data");
        ResultItem loanInfo = (ResultItem) data.get("loaninfo");
        if (loanInfo != null) {
            borrowMoneyView.setText(TextUtils2.formatYuanCn(loanInfo.getDouble("loanamount")));
            borrowTimeView.setText(DateUtils.formatDate(loanInfo.getString("loantime"), "yyyy-MM-dd HH:mm:ss"));
            int repayPeriod = loanInfo.getInt("repayperiod");
            int totalPeriod = loanInfo.getInt("totalperiod");
            // When the stored home_status is 91, only the total shows, e.g. "12期". Otherwise the
            // current period over the total shows: repayperiod 3 and totalperiod 12 give "第3/12期".
            if (ConfigManager.getInt("home_status") == 91) {
                byStagesView.setText(totalPeriod + "期");
            } else {
                byStagesView.setText("第" + repayPeriod + "/" + totalPeriod + "期");
            }
        }
        List<ResultItem> productItems = data.getItems("progress");
        // A missing or empty progress list returns here and leaves the adapter's earlier items in
        // place.
        if (productItems == null || productItems.size() == 0) return;
        // Each entry maps onto ProductItem fields whose names differ from the keys: status to
        // code, desc to name, progressTime to desc, isRepayment to required, isModify to selected,
        // and period to sortOrder (-1 when absent). The bank name and number go to hint and value.
        List<ProductItem> products = new ArrayList<>();
        for (int i = 0; i < productItems.size(); i++) {
            ResultItem result = productItems.get(i);
            ProductItem product = new ProductItem();
            product.code = result.getString("status");
            product.name = result.getString("desc");
            product.desc = result.getString("progressTime");
            product.required = result.getBoolean("isRepayment", false);
            product.selected = result.getBoolean("isModify", false);
            product.sortOrder = result.getInt("period", -1);
            ResultItem bankInfo = (ResultItem) result.get("bankinfo");
            if (bankInfo != null) {
                product.hint = bankInfo.getString("bankname");
                product.value = bankInfo.getString("banknumber");
            }
            products.add(product);
        }
        progressAdapter.setItems(products);
    }

    /**
     * Runs before gotoLogin so the title can depend on type. Hiding the content block here needs
     * rootView to be inflated already.
     */
    void readType() {
        if (activity.getIntent() != null) {
            type = activity.getIntent().getIntExtra("type", -1);
        }
        if (type == 1) {
            rootView.findViewById(R.id.fragment_progress_content).setVisibility(View.GONE);
        }
    }

    void loadProgress(boolean showLoading) {
        if (showLoading) showMessage(R.string.base_dialog_text_request);
        presenter.loadProtocol();
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    protected void initView() {
        presenter = ServiceRegistry.getService(HomeView.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                // The click is tracked after onBackPressed has already called finish.
                trackClick("AE00177");
                break;
            case R.id.click_to_reload:
                // The spinner started here is stopped at the end of onMessage. The non-200
                // branches return before they reach that line.
                errorView.startLoading();
                loadProgress(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type is read before the title is set, and views are bound before the first request,
        // since message handling uses them. A reused view is detached from its old parent first.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_progress, null);
            readType();
            gotoLogin();
            loadProgress(true);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        return rootView;
    }
}
