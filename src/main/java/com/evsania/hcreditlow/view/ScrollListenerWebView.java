/*
 * A WebView that forwards every scroll offset change to one optional callback, after the base
 * class has handled it.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollListenerWebView extends WebView {
    /**
     * Holds at most one callback. Setting another replaces it, and setting null stops the
     * forwarding.
     */
    private ScrollChangedCallback scrollCallback;

    public interface ScrollChangedCallback {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public ScrollListenerWebView(Context context) {
        super(context);
    }

    public ScrollListenerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after super.onScrollChanged, so the callback sees the WebView already in its new
        // scroll state.
        if (scrollCallback != null) {
            scrollCallback.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(final ScrollChangedCallback scb) {
        this.scrollCallback = scb;
    }
}
