/*
 * Shows loan orders stored as `ProductDetail` items. Each row shows the amount formatted from
 * `unitPrice`, a date string built from the `name` field plus a term count from `remark`, and a
 * status label and color chosen from `count`. Orders are appended with `addOrders` and removed
 * with `clearOrders`. A click on a row is passed, with its current position, to an optional
 * listener.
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
import com.evsania.hcreditlow.model.ProductDetail;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的adapter
 */
public class OrderAdapter extends BaseRecyclerAdapter<OrderAdapter.OrderViewHolder> {
    private Context context;
    private OrderItemClickListener itemClickListener = null;

    /**
     * Returned directly by `getOrders`, so callers share this list.
     */
    private List<ProductDetail> orders;

    public OrderAdapter(Context context) {
        this.context = context;
        this.orders = new ArrayList<ProductDetail>();
    }

    @Override
    public int getAdapterItemCount() {
        return orders.size();
    }

    /**
     * Returns the label text and, as a side effect, sets the view's text color. For a status
     * outside 0–4 it returns an empty string and leaves the color unchanged, so a recycled row
     * keeps its previous color.
     */
    String getStatusText(TextView statusView, int status) {
        String statusText = "";
        switch (status) {
            case 0:
                statusText = "未开始";
                statusView.setTextColor(context.getResources().getColor(R.color.gray_general_title));
                break;
            case 1:
                // 继续执行，与状态 2 使用相同文字和颜色
            case 2:
                statusText = "待还款";
                statusView.setTextColor(context.getResources().getColor(R.color.green_general_lable));
                break;
            case 3:
                statusText = "已逾期";
                statusView.setTextColor(context.getResources().getColor(R.color.overdue_color_red));
                break;
            case 4:
                statusText = "已结束";
                statusView.setTextColor(context.getResources().getColor(R.color.gray_general_title));
                break;
        }
        return statusText;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder vh, int position, boolean isItem) {
        ProductDetail order = orders.get(position);

        vh.amountView.setText(TextUtils2.formatYuan(order.unitPrice));

        // `order.name` is passed to `DateUtils.formatDate` with the pattern below, and the order's
        // term count is added after the result. For example, with `remark` "12" the text becomes
        // the date followed by "借（共12期）".
        String date = DateUtils.formatDate(order.name, "yyyy-MM-dd HH:mm:ss");
        StringBuilder dateBuilder = new StringBuilder(date);
        dateBuilder.append("借").append("（共")
                .append(order.remark)
                .append("期）");

        vh.dateView.setText(dateBuilder.toString());

        //订单状态
        vh.statusView.setText(getStatusText(vh.statusView, order.count));
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OrderItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Appends and then rebinds all rows. Duplicates are kept.
     */
    public void addOrders(List<ProductDetail> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public List<ProductDetail> getOrders() {
        return orders;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int headType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view, true);
    }

    @Override
    public OrderViewHolder getViewHolder(View view) {
        return new OrderViewHolder(view, false);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView amountView;
        TextView statusView;
        TextView dateView;

        /**
         * Child views and the click handler are set up only for holders built in
         * `onCreateViewHolder`; the position is read when the click happens.
         */
        OrderViewHolder(View itemView, boolean isNormal) {
            super(itemView);
            if (isNormal) {
                amountView = (TextView) itemView.findViewById(R.id.tv_borrow_money);
                statusView = (TextView) itemView.findViewById(R.id.tv_status);
                dateView = (TextView) itemView.findViewById(R.id.tv_datetime);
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

    /**
     * Empties the list without notifying the adapter; the view updates on the next notify, for
     * example from `addOrders`.
     */
    public void clearOrders() {
        this.orders.clear();
    }
}
