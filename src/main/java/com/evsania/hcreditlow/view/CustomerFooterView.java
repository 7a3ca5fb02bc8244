/*
 * A load-more footer built from an inflated layout with a content area, a progress bar and a hint
 * text. Its single-letter methods switch those views: b() shows both and expands the content,
 * a(boolean) hides the bar and shows the hint only on failure, and d() shows a finished hint and
 * re-expands after 500 ms. Expansion sets the content area's height to wrap-content or 0 and
 * records the choice in expanded, which e() returns. When a RecyclerView is set, a(XRefreshView)
 * uses it to choose expansion.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evsania.hcreditlow.R;

/**
 * 自定义上拉加载footer
 */
public class CustomerFooterView extends LinearLayout implements com.andview.refreshview.a.a {
    private View footerContent;
    private Context context;
    private View progressBar;
    private RecyclerView recyclerView;
    private TextView hintText;
    /**
     * Whether footerContent currently has wrap-content height. It stays false until b(boolean)
     * first runs.
     */
    private boolean expanded = false;


    public CustomerFooterView(Context context) {
        super(context);
        initView(context);
    }

    public CustomerFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout to the footer, so container is the
        // footer itself.
        ViewGroup container = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.layout_xrefreshview_footer, this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        footerContent = container.findViewById(R.id.xrefreshview_footer_content);
        progressBar = container.findViewById(R.id.pull_to_load_footer_progressbar);
        hintText = (TextView) container.findViewById(R.id.pull_to_load_footer_hint_textview);
    }


    @Override
    public void a() { //隐藏提示和进度条
        hintText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void a(XRefreshView xRefreshView) {
        //根据RecyclerView的状态决定footer内容是否展开
        if (recyclerView != null) {
            // The boolean from the library check decides expansion; nothing changes while no
            // RecyclerView is set.
            boolean show = com.andview.refreshview.c.b.a(recyclerView);
            b(show);
        }
    }

    @Override
    public void a(boolean success) {  //根据结果设置提示文字
        if (success) {
            // Both outcomes hide the progress bar; only a failure shows the hint text. Success
            // puts back the loading text that b() shows next.
            hintText.setText(R.string.pull_load_more_ongoing_text);
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setText(R.string.xrefreshview_footer_hint_fail);
            hintText.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void b() { //开始加载更多
        hintText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        b(true);
    }

    @Override
    public void b(boolean show) {
        this.expanded = show;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        // Collapses by setting the height to 0, so the content's visibility is left as it is.
        lp.height = show ? LayoutParams.WRAP_CONTENT : 0;
        footerContent.setLayoutParams(lp);
    }

    @Override
    public void c() {   //隐藏提示和进度条
        hintText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void d() {    //加载完毕
        hintText.setText(R.string.xrefreshview_footer_hint_complete);
        hintText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The handler is bound to the calling thread's Looper, and its task re-expands the content
        // 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                b(true);
            }
        }, 500);
    }

    @Override
    public boolean e() {
        return expanded;
    }

    @Override
    public int getFooterHeight() {
        // The last measured height, so it is 0 before the first layout pass.
        return getMeasuredHeight();
    }


    /**
     * Until this is set, a(XRefreshView) leaves the expansion unchanged.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


}
