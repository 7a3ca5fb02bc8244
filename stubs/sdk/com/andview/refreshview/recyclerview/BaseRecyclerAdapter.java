// Stand-in for XRefreshView's BaseRecyclerAdapter (com.andview.refreshview.recyclerview), not served.
// A RecyclerView adapter whose subclasses give their items (getAdapterItemCount, the three-argument
// onCreateViewHolder / onBindViewHolder) and the holder of a non-item view (getViewHolder); the
// load-more footer set with addFooterView / b(View) is shown as one extra row after the items.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int TYPE_FOOTER = -3;
    private View customLoadMoreView;

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (customLoadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
            }
            return getViewHolder(customLoadMoreView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            onBindViewHolder(holder, position, true);
        }
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customLoadMoreView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return customLoadMoreView != null && position == getAdapterItemCount() ? TYPE_FOOTER : 0;
    }

    /** Sets the load-more footer. */
    public void addFooterView(View footer) {
        customLoadMoreView = footer;
        notifyDataSetChanged();
    }

    /** Sets the load-more footer (obfuscated name of addFooterView). */
    public void b(View footer) {
        addFooterView(footer);
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }
}
