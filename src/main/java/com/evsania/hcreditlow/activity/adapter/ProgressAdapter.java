/*
 * Shows ProductItem entries as a vertical timeline in a RecyclerView. Each row's connector lines,
 * dot icon and text colours depend on whether it is the only, first, last or a middle row. An
 * optional period button appears when sortOrder is not -1 and is enabled only on the first row.
 * setItems replaces the whole list and refreshes. A tap on a row's description goes to the
 * registered OnItemClickListener with that row's position.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class ProgressAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it stays null.
     */
    private OnItemClickListener itemClickListener = null;
    private LayoutInflater inflater;

    private List<ProductItem> items;

    public ProgressAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = new ArrayList<>();
    }

    public ProgressAdapter.TimeLineViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_progress, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }

    public void bindHolder(TimeLineViewHolder holder, int position) {
        ProductItem item = items.get(position);
        //如果只有一个item
        if (items.size() == 1 && position == 0) {
            holder.topLineView.setVisibility(View.INVISIBLE);
            holder.bottomLineView.setVisibility(View.INVISIBLE);
            holder.dotView.setImageResource(R.mipmap.ic_progress_first);
            holder.descView.setTextColor(context.getResources().getColor(R.color.black_general_title));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.black_general_title));
            holder.dividerView.setVisibility(View.GONE);
        } else if (position == 0) {//第一个item
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.topLineView.setVisibility(View.INVISIBLE);
            holder.bottomLineView.setVisibility(View.VISIBLE);
            holder.dotView.setImageResource(R.mipmap.ic_progress_first);
            holder.descView.setTextColor(context.getResources().getColor(R.color.black_general_title));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.black_general_title));
        } else if (position == items.size() - 1) {//最后一个item
            holder.dividerView.setVisibility(View.GONE);
            holder.topLineView.setVisibility(View.VISIBLE);
            holder.bottomLineView.setVisibility(View.INVISIBLE);
            holder.dotView.setImageResource(R.mipmap.ic_progress_normal);
            holder.descView.setTextColor(context.getResources().getColor(R.color.gray_general_desc));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.gray_general_desc));
        } else {//中间的item
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.topLineView.setVisibility(View.VISIBLE);
            holder.bottomLineView.setVisibility(View.VISIBLE);
            holder.dotView.setImageResource(R.mipmap.ic_progress_normal);
            holder.descView.setTextColor(context.getResources().getColor(R.color.gray_general_desc));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.gray_general_desc));
        }

        //item内容
        holder.timeView.setText(item.desc);
        holder.descView.setText(item.name);

        //操作按钮
        if (item.sortOrder == -1) {
            holder.operationView.setVisibility(View.GONE);
        } else {
            holder.operationView.setVisibility(View.VISIBLE);
            holder.operationView.setText("第" + item.sortOrder + "期");
            if (position == 0) {
                holder.operationView.setEnabled(true);
            } else {
                holder.operationView.setEnabled(false);
            }
        }
    }

    /**
     * 设置item监听
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * show only after setItems is called again.
     */
    public void setItems(List<ProductItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TimeLineViewHolder instances.
        bindHolder((TimeLineViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * ViewHolder
     */
    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        public TextView topLineView;
        public TextView bottomLineView;
        public ImageView dotView;
        public TextView descView;
        public TextView timeView;
        public TextView operationView;
        public View dividerView;

        public TimeLineViewHolder(View view, int viewType) {
            super(view);
            topLineView = (TextView) view.findViewById(R.id.tv_top_line);
            bottomLineView = (TextView) view.findViewById(R.id.tv_bottom_line);
            dotView = (ImageView) view.findViewById(R.id.iv_dot);
            descView = (TextView) view.findViewById(R.id.tv_progress_desc);
            // itemClickListener is read at tap time, so a listener set after this holder was
            // created still gets the tap, along with the holder's position.
            descView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getPosition());
                    }
                }
            });

            timeView = (TextView) view.findViewById(R.id.tv_progress_time);
            operationView = (TextView) view.findViewById(R.id.tv_progress_operation);
            dividerView = view.findViewById(R.id.view_divider);
        }
    }
}
