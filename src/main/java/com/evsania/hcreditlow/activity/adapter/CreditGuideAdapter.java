/*
 * Shows a list of guide titles that grows through `addGuides`. A click on a row is passed, along
 * with the row's current position, to an optional listener that can be set at any time. Binding
 * only writes the title, because click handling is wired once when each holder is created.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.CreditGuideInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 授信相关的指导adapter
 */
public class CreditGuideAdapter extends BaseRecyclerAdapter<CreditGuideAdapter.GuideViewHolder> {
    private Context context;
    private GuideItemClickListener itemClickListener = null;

    /**
     * Starts empty. Items are only ever appended and never removed.
     */
    private List<CreditGuideInfo> guides;

    public CreditGuideAdapter(Context context) {
        this.context = context;
        this.guides = new ArrayList<CreditGuideInfo>();
    }

    @Override
    public int getAdapterItemCount() {
        return guides.size();
    }

    @Override
    public void onBindViewHolder(GuideViewHolder vh, int position, boolean isItem) {
        CreditGuideInfo guide = guides.get(position);
        vh.titleView.setText(guide.getTitle());
    }

    /**
     * The listener is read when a click happens, not when a holder is created, so setting it after
     * rows exist still takes effect. Passing null turns clicks into no-ops.
     */
    public void setOnItemClickListener(GuideItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface GuideItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Appends instead of replacing, so adding the same list twice shows duplicates. The whole list
     * is then rebound.
     */
    public void addGuides(List<CreditGuideInfo> guides) {
        this.guides.addAll(guides);
        notifyDataSetChanged();
    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup parent, int headType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_guide, parent, false);
        return new GuideViewHolder(view, true);
    }

    @Override
    public GuideViewHolder getViewHolder(View view) {
        return new GuideViewHolder(view, false);
    }

    class GuideViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        /**
         * Child views and the click handler are set up only for holders built in
         * `onCreateViewHolder`.
         */
        GuideViewHolder(View itemView, boolean isNormal) {
            super(itemView);
            if (isNormal) {
                titleView = (TextView) itemView.findViewById(R.id.tv_guide_title);
                // The position is read when the click happens, so a recycled holder reports the
                // row it currently shows rather than the row it was created for.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, getPosition());
                        }
                    }
                });

            }
        }

    }
}
