/*
 * Shows a paged list of bills in a RecyclerView inside a pull-to-refresh container, fetched from
 * BillContract 15 items at a time. onCreateView inflates the layout once, binds the views and the
 * adapter, then gotoLogin requests the current page. Replies arrive later through onMessage, which
 * hands each successful page to showBills. pageIndex and isRefreshing are shared by the refresh
 * listener, the reload button, onActivityResult and the message handler: a reload resets pageIndex
 * to 0 and sets isRefreshing, so the next successful page replaces the list instead of being
 * appended. Tapping an item opens OrderActivity, and a returned isRepayment flag reloads the list.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.OrderActivity;
import com.evsania.hcreditlow.activity.adapter.OrderAdapter;
import com.evsania.hcreditlow.api.user.data.BillListResult;
import com.evsania.hcreditlow.presenter.account.BillContract;
import com.evsania.hcreditlow.model.ProductDetail;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.CustomerFooterView;
import com.evsania.hcreditlow.view.CustomerHeaderView;
import com.evsania.hcreditlow.view.NoNetRefreshView;

import java.util.List;

public class OrderListFragment extends BasicFragment implements View.OnClickListener {

    private Activity activity;
    private BillContract presenter;
    private View rootView;
    private NoNetRefreshView errorView;
    private RecyclerView recyclerView;
    private XRefreshView refreshView;
    private OrderAdapter adapter;
    /**
     * Zero-based page number sent to loadBillList. It is raised before each next-page request and
     * stepped back when that page fails.
     */
    private int pageIndex = 0;
    /**
     * True while a reload from page 0 is in flight. The next reply clears it, and while it is set
     * that reply replaces the adapter contents instead of adding to them.
     */
    private boolean isRefreshing = false;

    /**
     * Opens OrderActivity for the tapped order, passing the order's code as baseId and its count
     * as status. The position indexes adapter.getOrders(), so it must match the adapter's list
     * order.
     */
    private OrderAdapter.OrderItemClickListener itemClickListener = new OrderAdapter.OrderItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ProductDetail order = adapter.getOrders().get(position);
            int status = order.count;
            String repayId = order.code;
            Bundle bundle = new Bundle();
            bundle.putString("baseId", repayId);
            bundle.putInt("status", order.count);
            // A status of 4 passes 72 and any other status passes 71. Both calls pass 200, the
            // value onActivityResult compares requestCode against.
            if (status == 4) {
                FragmentNavigator.startActivityForResultWithBundle(activity, OrderActivity.class, 72, 200, bundle);
            } else {
                FragmentNavigator.startActivityForResultWithBundle(activity, OrderActivity.class, 71, 200, bundle);
            }
        }
    };

    /**
     * Requires activity to be set already, because the layout manager, the dimension lookup and
     * the header view all use it.
     */
    private void initViews() {
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.bill_list_title);

        View tvBillBorrowMoney = rootView.findViewById(R.id.tv_bill_borrow_money);
        tvBillBorrowMoney.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.order_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // SpaceItemDecoration puts this many pixels below every row, which forms the gap between
        // rows.
        int dividerHeight = activity.getResources().getDimensionPixelSize(R.dimen.divider_height);
        SpaceItemDecoration decoration = new SpaceItemDecoration(dividerHeight);
        recyclerView.addItemDecoration(decoration);
        refreshView = (XRefreshView) rootView.findViewById(R.id.order_list_xrefreshview);
        refreshView.setPinnedTime(1500);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(true);
        CustomerHeaderView header = new CustomerHeaderView(activity);
        refreshView.setCustomHeaderView(header);
        // Both overrides wait 2000 ms on a new Handler before they request. The no-argument one
        // restarts from page 0, and the boolean one asks for the next page.
        refreshView.setXRefreshViewListener(new XRefreshView.a() {
            @Override
            public void a() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting isRefreshing and resetting pageIndex before the request sends
                        // the reply down the replace path in showBills. e() is called as soon as
                        // the request is issued, not when the reply comes.
                        isRefreshing = true;
                        pageIndex = 0;
                        presenter.loadBillList(pageIndex, 15);
                        refreshView.e();
                    }
                }, 2000);

            }

            @Override
            public void a(boolean isSilence) {
                Logger.debug(className, "onLoadMore>>>>" + isSilence);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number moves forward before the request. For example, after
                        // page 2 this asks for 3, and a failed reply sets pageIndex back to 2, so
                        // the next attempt asks for 3 again.
                        pageIndex++;
                        presenter.loadBillList(pageIndex, 15);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Must run after initViews, because it attaches the adapter to recyclerView, which initViews
     * looks up.
     */
    private void initAdapter() {
        adapter = new OrderAdapter(activity);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.b(new CustomerFooterView(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * On first creation pageIndex is still 0, so this loads the first page behind a loading
     * message.
     */
    void gotoLogin() {
        showMessage(R.string.base_dialog_text_loading);
        presenter.loadBillList(pageIndex, 15);
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // This message carries a BillListResult. A retcode other than 200 stops the reload
        // spinner and returns early, keeping the list; a failed load-more page is asked again.
        if (msg.what == 536870933) {
            BillListResult result = (BillListResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                refreshView.f();
                if (isRefreshing) {
                    isRefreshing = false;
                } else if (pageIndex > 0) {
                    pageIndex--;
                }
                errorView.stopLoading();
                return;
            }
            showBills(result.billInfoList);
            errorView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        } else if (msg.what == 536870934) {
            refreshView.f();
            errorView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else if (msg.what == 1000007) {
            errorView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
        // Every branch that reaches this line stops the error view's spinner. The failed-retcode
        // branch stops it itself before returning.
        errorView.stopLoading();
    }

    @Override
    protected void initView() {
        presenter = ServiceRegistry.getService(BillContract.class);
    }

    /**
     * A null or empty page adds nothing, empties the list during a refresh and calls
     * setLoadComplete(true). The no-data layout shows
     * whenever the adapter ends up with zero orders, whatever page was requested.
     */
    void showBills(List<ProductDetail> orderItems) {
        if (orderItems != null && orderItems.size() > 0) {
            if (isRefreshing) {
                isRefreshing = false;
                // A non-empty reload page clears the old orders before addOrders, so the list then
                // holds only this page.
                adapter.clearOrders();
                refreshView.setLoadComplete(false);
            } else {
                refreshView.f();
            }
            adapter.addOrders(orderItems);
        } else {
            if (isRefreshing) {
                isRefreshing = false;
                adapter.clearOrders();
            }
            refreshView.setLoadComplete(true);
        }

        if (adapter.getOrders().size() == 0) {
            rootView.findViewById(R.id.ll_not_data_wrap).setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ll_not_data_wrap).setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for 200 whose Intent carries isRepayment=true reloads, from page 0 and
        // behind a loading message. A null Intent, another request code or a false flag leaves the
        // list unchanged.
        if (requestCode == 200) {
            if (data != null) {
                boolean hasRepayment = data.getBooleanExtra("isRepayment", false);
                if (hasRepayment) {
                    isRefreshing = true;
                    pageIndex = 0;
                    showMessage(R.string.base_dialog_text_loading);
                    presenter.loadBillList(pageIndex, 15);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.click_to_reload:
                // The same reset as the refresh listener but without the 2000 ms delay. onMessage
                // stops the spinner started here.
                errorView.startLoading();
                isRefreshing = true;
                pageIndex = 0;
                presenter.loadBillList(pageIndex, 15);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept in the field, so later calls reuse it with its
        // list and page state. On reuse it is first removed from its old parent, because a View
        // can have only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_order_list, null);
            initViews();
            initAdapter();
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Gives every row, the last one included, the same bottom offset and leaves the other sides at
     * zero.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int bottomSpace;

        public SpaceItemDecoration(int bottomSpace) {
            this.bottomSpace = bottomSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = bottomSpace;
        }
    }
}
