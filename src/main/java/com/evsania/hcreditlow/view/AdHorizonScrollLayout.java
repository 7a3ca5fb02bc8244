package com.evsania.hcreditlow.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页、可自动轮播的广告容器：每个子View占满一页
 */
public class AdHorizonScrollLayout extends ViewGroup {

    /** 自动轮播间隔 */
    private static final int AUTO_SCROLL_INTERVAL = 3000;

    public interface OnTouchScrollListener {
        void onPageSelected(int position);

        void onScrollChanged(int l, int t);

        void onTouchScroll(View view, float l, float t);
    }

    /** 横向拖动中，已锁定本控件处理触摸 */
    public boolean touchLocked = false;

    /** 内部拖动状态；touchLocked 在抬手时先于触摸监听清掉，以便监听恢复自动轮播 */
    private boolean dragging = false;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private OnTouchScrollListener listener;
    private final Handler handler = new Handler();
    private int touchSlop;
    private int currentPage = 0;
    private float lastX;
    private float downX;
    private float downY;
    private boolean enableOverScroll = true;
    private boolean lockAllWhenTouch = false;
    private float scrollSlop = 1f;
    private boolean autoCircle = false;
    private boolean autoScrolling = false;
    private int snapVelocity = 600;
    private int duration = 300;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getChildCount();
            if (count > 1) {
                if (currentPage < count - 1) {
                    snapToPage(currentPage + 1);
                } else if (autoCircle) {
                    snapToPage(0);
                }
            }
            handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public AdHorizonScrollLayout(Context context) {
        this(context, null);
    }

    public AdHorizonScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    public void setLockAllWhenTouch(boolean lockAllWhenTouch) {
        this.lockAllWhenTouch = lockAllWhenTouch;
    }

    /**
     * 横向位移大于纵向位移的 scrollSlop 倍时才算横向拖动
     */
    public void setScrollSlop(float scrollSlop) {
        this.scrollSlop = scrollSlop;
    }

    public void setAutoCircle(boolean autoCircle) {
        this.autoCircle = autoCircle;
    }

    public void setOnTouchScrollListener(OnTouchScrollListener listener) {
        this.listener = listener;
    }

    public void setSNAP_VELOCITY(int snapVelocity) {
        this.snapVelocity = snapVelocity;
    }

    public void setDURATION(int duration) {
        this.duration = duration;
    }

    public void startAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        autoScrolling = true;
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        currentPage = 0;
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (changed && scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    private void snapToPage(int page) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, count - 1));
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        invalidate();
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onPageSelected(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy * scrollSlop;
    }

    private void startDrag() {
        dragging = true;
        touchLocked = true;
        if (lockAllWhenTouch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchLocked = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = x;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(event)) {
                    startDrag();
                }
                if (dragging) {
                    int dx = (int) (lastX - x);
                    int target = getScrollX() + dx;
                    if (!enableOverScroll) {
                        int max = Math.max(0, (getChildCount() - 1) * getWidth());
                        target = Math.max(0, Math.min(target, max));
                    }
                    scrollTo(target, 0);
                    if (listener != null) {
                        listener.onTouchScroll(this, target, 0);
                    }
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getXVelocity();
                int width = getWidth();
                if (dragging && velocity > snapVelocity && currentPage > 0) {
                    snapToPage(currentPage - 1);
                } else if (dragging && velocity < -snapVelocity && currentPage < getChildCount() - 1) {
                    snapToPage(currentPage + 1);
                } else if (width > 0) {
                    snapToPage((getScrollX() + width / 2) / width);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            startAutoScroll();
        }
    }
}
