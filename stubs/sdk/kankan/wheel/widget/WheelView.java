// Stand-in for android-wheel's WheelView (kankan.wheel.widget), not served: a small working picker. It
// shows visibleItems rows from its adapter with the current item in the middle; a vertical drag moves
// the current item one row per row height dragged. Changing the current item (drag or setCurrentItem)
// tells the OnWheelChangedListeners; a drag tells the OnWheelScrollListeners when it starts and ends.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class WheelView extends LinearLayout {
    private AbstractWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<View> recycled = new ArrayList<View>();
    private final List<View> blanks = new ArrayList<View>();
    private float lastY;
    private float dragged;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        adapter = viewAdapter;
        removeAllViews();
        recycled.clear();
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!blanks.contains(getChildAt(i))) {
                recycled.add(getChildAt(i));
            }
        }
        removeAllViews();
        blanks.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View row = null;
            if (i >= 0 && i < count) {
                row = adapter.getItem(i, recycled.isEmpty() ? null : recycled.remove(0), this);
            }
            if (row == null) {
                TextView blank = new TextView(getContext());
                blank.setTextSize(16);
                blanks.add(blank);
                row = blank;
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private int rowHeight() {
        int height = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        return height > 0 ? height : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                lastY = event.getY();
                if (!scrolling && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling && adapter != null) {
                    dragged += dy;
                    int row = rowHeight();
                    while (dragged >= row && currentItem > 0) {
                        dragged -= row;
                        setCurrentItem(currentItem - 1);
                    }
                    while (dragged <= -row && currentItem < adapter.getItemsCount() - 1) {
                        dragged += row;
                        setCurrentItem(currentItem + 1);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
