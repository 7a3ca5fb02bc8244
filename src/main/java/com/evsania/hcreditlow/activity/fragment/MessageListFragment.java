/*
 * Shows the user's messages in a RecyclerView inside an XRefreshView, requesting them from
 * MessageContract.loadUserMessages 15 at a time by page index. Pull-to-refresh and load-more each
 * wait 2000 ms; the first then requests page 0 with isRefreshing set, and the second requests the
 * next page. onMessage replaces or extends the adapter's items and toggles the empty and error
 * views, and finishFailedRequest undoes the page step on failure. Tapping an item opens its URL in
 * WebActivity and remembers the position, so onResume can mark that item read when the user
 * returns.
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
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.adapter.MessageAdapter;
import com.evsania.hcreditlow.api.system.data.UserMsgResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.domain.sync.MessageContract;
import com.evsania.hcreditlow.model.MessageInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.view.CustomerFooterView;
import com.evsania.hcreditlow.view.CustomerHeaderView;
import com.evsania.hcreditlow.view.NoNetRefreshView;

public class MessageListFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private NoNetRefreshView errorView;
    private MessageAdapter adapter;
    private XRefreshView refreshView;

    /**
     * True from a pull-to-refresh request until its reply or failure is handled. It decides
     * whether a reply replaces the list or extends it.
     */
    private boolean isRefreshing = false;
    /**
     * Page last requested, starting at 0. Load-more raises it before sending, and
     * finishFailedRequest lowers it again on failure.
     */
    private int pageIndex = 0;
    /**
     * -1 means no item is waiting to be marked read.
     */
    private int clickedPosition = -1;

    private MessageContract messageService;

    private void initViews() {
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.msg_center_title);

        adapter = new MessageAdapter(activity);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // divider_height becomes the bottom gap of every row through SpacingDecoration.
        int paddingSpace = activity.getResources().getDimensionPixelSize(R.dimen.divider_height);
        recyclerView.addItemDecoration(new SpacingDecoration(paddingSpace));

        refreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview_msg);
        refreshView.setPinnedTime(1500);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(true);
        refreshView.setCustomHeaderView(new CustomerHeaderView(activity));

        adapter.addFooterView(new CustomerFooterView(activity));

        // The no-argument a() restarts at page 0 with isRefreshing set, and a(boolean) requests
        // the next page. Both send the request 2000 ms later through a new Handler.
        refreshView.setXRefreshViewListener(new XRefreshView.a() {
            @Override
            public void a() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshing = true;
                        pageIndex = 0;
                        messageService.loadUserMessages("", pageIndex, 15);
                    }
                }, 2000);
            }

            @Override
            public void a(boolean b) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request is sent. If that request fails,
                        // finishFailedRequest steps back, so 2 goes to 3 and then back to 2.
                        pageIndex += 1;
                        messageService.loadUserMessages("", pageIndex, 15);
                    }
                }, 2000);
            }
        });
    }

    //加载消息列表
    void  gotoLogin(){
        // Shows the loading dialog and requests the page at pageIndex, which is 0 on first show.
        // The reload button also calls this without resetting pageIndex.
        showMessage(R.string.base_dialog_text_loading);
        messageService.loadUserMessages("", pageIndex, 15);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == -1879048189) {
            UserMsgResult result = (UserMsgResult) msg.obj;
            // A non-200 reply shows the server text and rolls back the refresh or page step.
            if (200 != result.retcode) {
                showToast(result.msg);
                finishFailedRequest();
            } else {
                // A non-empty page either replaces the list on a refresh, which also re-enables
                // load-more through setLoadComplete(false), or is appended. An empty page marks
                // loading complete, and on a refresh it also empties the list.
                if (result.msgList != null && result.msgList.size() > 0) {
                    if (isRefreshing) {
                        isRefreshing = false;
                        adapter.clearMessages();
                        adapter.addMessages(result.msgList);
                        refreshView.stopRefresh();
                        refreshView.setLoadComplete(false);
                    } else {
                        adapter.addMessages(result.msgList);
                        refreshView.stopLoadMore();
                    }
                } else {
                    if (isRefreshing) {
                        isRefreshing = false;
                        adapter.clearMessages();
                        refreshView.stopRefresh();
                    }
                    refreshView.setLoadComplete(true);
                }
                // The empty-state layout replaces the list whenever the adapter holds no messages
                // after this reply.
                if (adapter.getMessageCount() == 0) {
                    rootView.findViewById(R.id.ll_not_data_wrap).setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.ll_not_data_wrap).setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                }
                errorView.stopLoading();
                errorView.setVisibility(View.GONE);
            }
        } else if (msg.what == -1879048188) {
            // Handled like a failed reply, and loading is also marked complete.
            showToast(R.string.base_network_error);
            finishFailedRequest();
            refreshView.setLoadComplete(true);
        } else if (msg.what == 1000007) {
            // Shows the reload view in place of the list; its button goes through gotoLogin.
            errorView.setVisibility(View.VISIBLE);
            errorView.stopLoading();
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends whichever spinner is active. A failed load-more also lowers pageIndex, but never below
     * 0, so the next load-more retries the same page: a failure at page 3 leaves 2, and the retry
     * asks for 3 again.
     */
    private void finishFailedRequest() {
        if (isRefreshing) {
            isRefreshing = false;
            refreshView.stopRefresh();
        } else {
            if (pageIndex > 0) {
                pageIndex -= 1;
            }
            refreshView.stopLoadMore();
        }
    }

    @Override
    protected void initView() {
        messageService = ServiceRegistry.getService(MessageContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                //设置用户消息为0
                if (adapter.isAllRead()) {
                    // The cached count is zeroed only when every message is read and a user object
                    // exists.
                    if (UserContext.getUser() != null) {
                        UserContext.getUser().setMessagecount(0);
                    }
                }
                activity.finish();
                trackClick("AE00185");
                break;
            case R.id.click_to_reload:
                errorView.startLoading();
                gotoLogin();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_message, null);
            initViews();
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private MessageAdapter.MessageItemClickListener itemClickListener = new MessageAdapter.MessageItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position is remembered so that onResume can mark the item read once the user
            // comes back from WebActivity.
            clickedPosition = position;
            MessageInfo messageItem = adapter.getMessage(position);
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", messageItem.msgopenurl);
            intent.putExtra("title", getString(R.string.msg_center_details));
            startActivity(intent);
            trackEvent("AE00186", messageItem.msgopenurl);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // For example, tapping item 4 sets clickedPosition to 4. On return item 4 is marked read
        // and redrawn, and the field goes back to -1 so later resumes do nothing.
        if (clickedPosition != -1) {
            adapter.markRead(clickedPosition);
            adapter.notifyItemChanged(clickedPosition);
            clickedPosition = -1;
        }
    }

    /**
     * Adds a gap of the given pixel size below every child, including the footer view, and leaves
     * the other offsets untouched.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
}
