/*
 * Lists SendSyncInfo entries in a RecyclerView, each with a selectable status toggle and a name.
 * Tapping the toggle or its container selects an unselected entry at once, while tapping a
 * selected one opens a confirmation dialog. That dialog's cancel-apply button clears the selection
 * and refreshes the list. Each toggle tap on a bound entry records an event labelled with the
 * entry's desc, and tapping the name opens the entry's link in WebActivity.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.model.SendSyncInfo;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.statissdk.core.StatisApi;

import java.util.ArrayList;
import java.util.List;

public class SendSyncAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * addItems appends, so entries added twice appear twice.
     */
    private List<SendSyncInfo> items;

    public SendSyncAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * dismiss dialog
     *
     * @param dialog dialog
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public SendSyncViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_sync, parent, false);
        return new SendSyncViewHolder(view);
    }

    public void bindHolder(SendSyncViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /**
     * 去撤销对话框
     *
     * @param info dialog data
     */
    void showConfirmDialog(SendSyncInfo info) {
        AffirmCancelDialog dialog = new AffirmCancelDialog(context);
        dialog.setMessage(info.tips);
        // This button withdraws the choice: it writes false into the entry and refreshes every row
        // so the toggle redraws unselected. The OK button only closes the dialog and leaves the
        // entry selected.
        dialog.setCancelButton(context.getString(R.string.send_sync_dialog_cancel_apply), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.isSelected = false;
                notifyDataSetChanged();

                dismissDialog(dialog);
            }
        });

        dialog.setOkButton(context.getString(R.string.send_sync_dialog_apply), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void addItems(List<SendSyncInfo> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SendSyncViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * ViewHolder
     */
    class SendSyncViewHolder extends RecyclerView.ViewHolder {
        TextView statusView;
        TextView nameView;
        /**
         * Set by bind and read by the click listeners, so a recycled holder always acts on the
         * entry it currently shows.
         */
        SendSyncInfo info;

        SendSyncViewHolder(View view) {
            super(view);
            statusView = (TextView) view.findViewById(R.id.tv_send_sync_status);
            nameView = (TextView) view.findViewById(R.id.tv_send_sync_name);
            statusView.setOnClickListener(clickListener);
            view.findViewById(R.id.ll_send_sync_status).setOnClickListener(clickListener);

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank or missing link makes the tap do nothing; otherwise the page opens
                    // with the app name as its title.
                    if (info != null && TextUtils2.isNotBlank(info.link)) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("title", context.getString(R.string.app_name));
                        intent.putExtra("url", info.link);
                        context.startActivity(intent);
                    }
                }
            });
        }

        public void bind(SendSyncInfo info) {
            this.info = info;
            statusView.setSelected(this.info.isSelected);
            nameView.setText(this.info.desc);
        }

        /**
         * Field initializers run right after super(view), so this listener already exists when the
         * constructor attaches it. Selecting writes to both the view and the entry, so the choice
         * survives rebinding; deselecting happens only through the dialog's cancel button.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    if (statusView.isSelected()) {
                        showConfirmDialog(info);
                    } else {
                        statusView.setSelected(true);
                        info.isSelected = true;
                    }

                    StatisApi.recordEventWithLabel("AE00113", info.desc);
                }
            }
        };
    }
}
