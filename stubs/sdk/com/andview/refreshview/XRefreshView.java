// Stand-in for XRefreshView (com.andview.refreshview.XRefreshView), not served: a small working
// pull-to-refresh / load-more container around a list. The custom header (a com.andview.refreshview.a.b)
// sits above the content and shows while it is pulled down from the top; released past the header's
// height it refreshes (listener a()) until stopRefresh() / e(). When the RecyclerView inside is scrolled
// to its end, it loads more (listener a(false)) with the adapter's footer (a com.andview.refreshview.a.a)
// in its loading state, until stopLoadMore() / f(); setLoadComplete(true) stops further loads.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {

    /** Listener: a() = refresh, a(boolean isSilence) = load more. */
    public interface a {
        void a();

        void a(boolean isSilence);
    }

    private a listener;
    private com.andview.refreshview.a.b header;
    private View headerView;
    private RecyclerView recyclerView;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadMore = true;
    private boolean moveForHorizontal;
    private boolean pinnedContent;
    private int pinnedTime;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    private boolean pulling;
    private boolean ready;
    private float downX;
    private float downY;
    private int offset;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            if (header != null && !refreshing) {
                header.a();
                header.c();
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPinnedTime(int time) {
        pinnedTime = time;
    }

    public void setMoveForHorizontal(boolean enable) {
        moveForHorizontal = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean enable) {
        autoLoadMore = enable;
    }

    /** The content stays in place while the header is pulled. */
    public void setPinnedContent(boolean pinned) {
        pinnedContent = pinned;
    }

    public void setCustomHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        header = view instanceof com.andview.refreshview.a.b ? (com.andview.refreshview.a.b) view : null;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (header != null) {
            header.a();
        } else {
            view.setVisibility(GONE);
        }
    }

    public void setXRefreshViewListener(a refreshListener) {
        listener = refreshListener;
        findList();
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (header != null) {
            header.a(true);
            header.setRefreshTime(System.currentTimeMillis());
        }
        removeCallbacks(hideHeader);
        postDelayed(hideHeader, pinnedTime);
    }

    public void stopLoadMore() {
        loadingMore = false;
        final com.andview.refreshview.a.a footer = footer();
        if (footer != null) {
            footer.a(true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!loadingMore && !loadComplete) {
                        footer.c();
                    }
                }
            }, pinnedTime);
        }
    }

    /** Obfuscated name of stopRefresh. */
    public void e() {
        stopRefresh();
    }

    /** Obfuscated name of stopLoadMore. */
    public void f() {
        stopLoadMore();
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loadingMore = false;
        com.andview.refreshview.a.a footer = footer();
        if (footer != null) {
            if (complete) {
                footer.d();
            } else {
                footer.c();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findList();
    }

    private void findList() {
        if (recyclerView != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) getChildAt(i);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        if (dy > 0 && !view.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                });
                return;
            }
        }
    }

    private com.andview.refreshview.a.a footer() {
        if (recyclerView != null && recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
            View view = ((BaseRecyclerAdapter<?>) recyclerView.getAdapter()).getCustomLoadMoreView();
            if (view instanceof com.andview.refreshview.a.a) {
                return (com.andview.refreshview.a.a) view;
            }
        }
        return null;
    }

    private void loadMore() {
        if (!pullLoadEnable || loadingMore || refreshing || loadComplete || listener == null) {
            return;
        }
        com.andview.refreshview.a.a footer = footer();
        if (!autoLoadMore) {
            if (footer != null) {
                footer.a(this);
            }
            return;
        }
        loadingMore = true;
        if (footer != null) {
            footer.b();
        }
        listener.a(false);
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child.getVisibility() == VISIBLE) {
                return !child.canScrollVertically(-1);
            }
        }
        return true;
    }

    private int threshold() {
        int height = header != null ? header.getHeaderHeight() : 0;
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private boolean startsPull(MotionEvent event) {
        float dy = event.getY() - downY;
        float dx = event.getX() - downX;
        boolean vertical = !moveForHorizontal || dy > Math.abs(dx);
        return pullRefreshEnable && !refreshing && !loadingMore && header != null && vertical
                && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && contentAtTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsPull(event)) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && startsPull(event)) {
                    pulling = true;
                }
                if (pulling) {
                    int newOffset = Math.max(0, (int) ((event.getY() - downY) / 2));
                    int delta = newOffset - offset;
                    offset = newOffset;
                    removeCallbacks(hideHeader);
                    header.b();
                    header.a(offset / (double) threshold(), offset, delta);
                    boolean nowReady = offset >= threshold();
                    if (nowReady != ready) {
                        ready = nowReady;
                        if (ready) {
                            header.d();
                        } else {
                            header.c();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ready) {
                        refreshing = true;
                        header.e();
                        if (listener != null) {
                            listener.a();
                        }
                    } else {
                        header.a();
                    }
                    ready = false;
                    offset = 0;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
