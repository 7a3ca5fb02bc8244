/*
 * Binds BillItem repayment periods to rows that show the period number, due date, amount and a
 * status label styled by clientRepayStatus. In mode 1, status-3 bills get an overdue-and-settled
 * note on their period label. The list is kept by reference, so the count and rows follow the
 * caller's list. A tap on a row's layout passes that row's BillItem to the
 * OnRepaymentClickListener when one is set.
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
import com.evsania.hcreditlow.model.BillItem;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.util.List;

/**
 * 查询订单还款计划
 */
public class RepaymentAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<BillItem> repayments;
    private OnRepaymentClickListener listener;
    private int mode;

    public RepaymentAdapter(Context context, List<BillItem> list, int mode) {
        this.context = context;
        repayments = list;
        this.mode = mode;
    }

    /**
     * Resolves the colour resource and applies it to each given view. The varargs let one call
     * restyle the five or three labels a status needs.
     */
    void setTextColors(int textColor, TextView... views) {
        for (TextView view : views) {
            view.setTextColor(context.getResources().getColor(textColor));
        }
    }

    public interface OnRepaymentClickListener {
        void onRepaymentClick(BillItem billItem);
    }

    public void setOnRepaymentClickListener(OnRepaymentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return repayments.size();
    }

    @Override
    public Object getItem(int i) {
        return repayments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RepaymentViewHolder viewHolder;
        // A non-null view is a recycled row whose tag already holds its holder.
        if (view != null) {
            viewHolder = (RepaymentViewHolder) view.getTag();
        } else {
            viewHolder = new RepaymentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_finished_detail, null);

            viewHolder.periodView = (TextView) view.findViewById(R.id.tv_item_periods);
            viewHolder.statusView = (TextView) view.findViewById(R.id.tv_item_status);
            viewHolder.repayTimeView = (TextView) view.findViewById(R.id.tv_repay_time);
            viewHolder.repayMoneyView = (TextView) view.findViewById(R.id.tv_repay_money);
            viewHolder.repayUnitView = (TextView) view.findViewById(R.id.tv_repay_unit);
            viewHolder.stampView = (ImageView) view.findViewById(R.id.iv_stamp);
            viewHolder.repayTimeTagView = (TextView) view.findViewById(R.id.tv_repay_time_tag);
            viewHolder.repayMoneyTagView = (TextView) view.findViewById(R.id.tv_repay_money_tag);
            viewHolder.itemLayout = view.findViewById(R.id.ll_item);
            view.setTag(viewHolder);
        }

        BillItem billItem = repayments.get(position);
        // For example, repayPeriod 2 gives "第2期". In mode 1 with status 3, the label also notes
        // the period was overdue and is now settled.
        if (mode == 1 && billItem.clientRepayStatus == 3) {
            viewHolder.periodView.setText("第" + billItem.repayPeriod + "期（逾期已结清）");
        } else {
            viewHolder.periodView.setText("第" + billItem.repayPeriod + "期");
        }
        // The due date uses the year-month-day pattern and the amount goes through
        // TextUtils2.formatDecimal.
        viewHolder.repayTimeView.setText(DateUtils.formatDate(billItem.repayTime, "yyyy-MM-dd"));
        viewHolder.repayMoneyView.setText(TextUtils2.formatDecimal(billItem.totalAmount));

        // These defaults are reset before the branches because only status 4 hides the status
        // label and shows the stamp, and a recycled row may come from such a row.
        viewHolder.stampView.setVisibility(View.GONE);
        viewHolder.statusView.setVisibility(View.VISIBLE);
        //0未开始 1、2待还款 3已逾期 4已结束
        if (billItem.clientRepayStatus == 0) {  //未开始
            // periodView selection marks periods still to pay: statuses 1, 2 and 3 select it,
            // while 0 and 4 clear it.
            viewHolder.periodView.setSelected(false);
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.gray_general_desc));
            viewHolder.statusView.setText("未开始");
            AppUiHelper.setDrawableLeft(context, viewHolder.statusView, R.mipmap.ic_order_not_start);
            setTextColors(R.color.gray_general_desc, viewHolder.repayMoneyView, viewHolder.repayTimeView,
                    viewHolder.repayUnitView, viewHolder.repayTimeTagView, viewHolder.repayMoneyTagView);
        } else if (billItem.clientRepayStatus == 1 || billItem.clientRepayStatus == 2) { //待还款
            viewHolder.periodView.setSelected(true);
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.green_general_lable));
            viewHolder.statusView.setText("本期待还款");
            AppUiHelper.setDrawableLeft(context, viewHolder.statusView, R.mipmap.ic_order_repay);
            setTextColors(R.color.black_general_title, viewHolder.repayMoneyView, viewHolder.repayTimeView, viewHolder.repayUnitView);
            setTextColors(R.color.gray_general_lable, viewHolder.repayTimeTagView, viewHolder.repayMoneyTagView);
        } else if (billItem.clientRepayStatus == 3) {   //已逾期
            viewHolder.periodView.setSelected(true);
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.red_general_error));
            viewHolder.statusView.setText("已逾期，待还款");
            AppUiHelper.setDrawableLeft(context, viewHolder.statusView, R.mipmap.ic_order_overdue);
            setTextColors(R.color.black_general_title, viewHolder.repayMoneyView, viewHolder.repayTimeView, viewHolder.repayUnitView);
            setTextColors(R.color.gray_general_lable, viewHolder.repayTimeTagView, viewHolder.repayMoneyTagView);
        } else if (billItem.clientRepayStatus == 4) {   //已结束
            // The text is still set even though the label is hidden; the stamp image shows in its
            // place.
            viewHolder.periodView.setSelected(false);
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.statusView.setText("已结束");
            viewHolder.stampView.setVisibility(View.VISIBLE);
            setTextColors(R.color.gray_general_desc, viewHolder.repayMoneyView, viewHolder.repayTimeView,
                    viewHolder.repayUnitView, viewHolder.repayTimeTagView, viewHolder.repayMoneyTagView);
        }
        // The position is stored as an Integer tag. onClick unboxes it and looks the bill up in
        // the current list.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing.
        if (listener != null) {
            int tag = (int) v.getTag();
            listener.onRepaymentClick(repayments.get(tag));
        }
    }

    /**
     * Cached child views of one row, kept in the row view's tag.
     */
    private class RepaymentViewHolder {
        TextView periodView;        //期数
        TextView statusView;        //还款状态
        TextView repayTimeView;     //还款日期
        TextView repayMoneyView;    //还款金额
        TextView repayUnitView;     //还款单位
        TextView repayTimeTagView;  //还款日期标签
        TextView repayMoneyTagView; //还款金额标签
        ImageView stampView;        //印章
        View itemLayout;
    }
}
