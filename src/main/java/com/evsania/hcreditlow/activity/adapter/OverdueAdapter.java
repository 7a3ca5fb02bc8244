/*
 * Shows overdue repayment entries as list rows built from AmountInfo records. Callers fill the
 * internal list through clear and addItems. getView reuses rows through a holder stored in the
 * view's tag and writes a period label, a formatted date, a yuan amount and a description built
 * from string resources.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.AmountInfo;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.ArrayList;

public class OverdueAdapter extends BaseAdapter {

    /**
     * The list is created empty in the constructor and is only appended to or cleared, so it is
     * never null within this class.
     */
    private ArrayList<AmountInfo> items;
    private Context context;
    public OverdueAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void clear(){
        if(items!=null)
        items.clear();
    }

    /**
     * Items are appended rather than replaced. Neither this method nor clear notifies observers,
     * so the caller must call notifyDataSetChanged afterward. A null argument makes addAll throw
     * NullPointerException.
     */
    public void addItems(ArrayList<AmountInfo> items){
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OverdueViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new OverdueViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_overdue_item, null);
            // The views are looked up once when the row is inflated and kept on the holder, so
            // later rebinds skip findViewById.
            viewHolder.periodsView = (TextView) convertView.findViewById(R.id.tv_item_overdue_periods);

            viewHolder.daysView = (TextView) convertView.findViewById(R.id.tv_item_overdue_days);
            viewHolder.repayTimeView = (TextView) convertView.findViewById(R.id.tv_overdue_repay_time);
            viewHolder.repayMoneyView = (TextView) convertView.findViewById(R.id.tv_overdue_repay_money);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv_overdue_lable);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_overdue);
            viewHolder.labelLineView = (TextView) convertView.findViewById(R.id.tv_overdue_lable_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OverdueViewHolder) convertView.getTag();
        }
        AmountInfo object = items.get(position);
        // The repayment_period_lable resource is a format string whose placeholder takes the
        // product name.
        String periods = String.format(context.getResources().getString(R.string.repayment_period_lable), object.productName);
        viewHolder.periodsView.setText(periods);
        // The repay-time column shows productCode passed through DateUtils.formatDate with a
        // second-precision pattern.
        viewHolder.repayTimeView.setText(DateUtils.formatDate(object.productCode, "yyyy-MM-dd HH:mm:ss"));
        viewHolder.repayMoneyView.setText(TextUtils2.formatYuanCn(object.minAmount));
        // The description fills two placeholders in order, first maxAmount and then rate, each
        // passed through formatDecimal.
        String label = String.format(context.getResources().getString(R.string.repayment_describe_lable), TextUtils2.formatDecimal(object.maxAmount), TextUtils2.formatDecimal(object.rate));
        viewHolder.labelView.setText(label);
        return convertView;
    }

    private class OverdueViewHolder{
        TextView periodsView;
        TextView daysView;
        TextView repayTimeView;
        TextView repayMoneyView;
        TextView labelView;
        TextView labelLineView;
        ImageView iconView;
    }
}
