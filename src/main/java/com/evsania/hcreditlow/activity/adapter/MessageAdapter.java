/*
 * Shows a list of messages that grows through `addMessages`. Each row shows a date, title,
 * summary, an optional banner image, an icon chosen by message type, and a title color chosen by
 * read state. A click on a row's inner wrapper is passed, with the current position, to an
 * optional listener. The model can be changed without refreshing the view: `markRead` and
 * `clearMessages` update the list but do not rebind, so the caller must notify the adapter.
 * `isAllRead` and `getMessageCount` report on the list as it stands.
 */
package com.evsania.hcreditlow.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.MessageInfo;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends BaseRecyclerAdapter<MessageAdapter.MessageViewHolder> {
    private Context context;
    private MessageItemClickListener itemClickListener = null;

    /**
     * Messages in the order they were appended. `readflag` on these objects is changed in place by
     * `markRead`.
     */
    private List<MessageInfo> messages;

    public MessageAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<MessageInfo>();
    }

    @Override
    public int getAdapterItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder vh, int position, boolean isItem) {
        MessageInfo message = messages.get(position);
        // Date, title and summary are shown exactly as received, with no formatting.
        vh.dateView.setText(message.createtime);
        vh.titleView.setText(message.msgtitle);
        vh.contentView.setText(message.msgsummary);
        // A blank or null URL hides the banner. Otherwise the image is loaded with the loading
        // drawable used for both the placeholder and error slots, and the banner is made visible.
        // Both branches set visibility because the holder may have been recycled from the other
        // case.
        if (TextUtils2.isBlank(message.msgimgurl)) {
            vh.bannerView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadImage(context, message.msgimgurl, vh.bannerView, R.drawable.bg_img_loading_l, R.drawable.bg_img_loading_l);
            vh.bannerView.setVisibility(View.VISIBLE);
        }

        // Only `readflag` 0 counts as unread and gets the dark title color. Any other value, not
        // just 1, is drawn gray.
        if (message.readflag == 0) {
            vh.titleView.setTextColor(context.getResources().getColor(R.color.black_general_title));
        } else {
            vh.titleView.setTextColor(context.getResources().getColor(R.color.gray_general_title));
        }
        // Type 0 uses the bell icon, types 1–4 share the bugle icon, and every other value,
        // including negatives, falls to the gift icon.
        switch (message.msgtype) {
            case 0:
                vh.iconView.setImageResource(R.mipmap.ic_notice_bells);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                vh.iconView.setImageResource(R.mipmap.ic_notice_bugle);
                break;
            default:
                vh.iconView.setImageResource(R.mipmap.ic_notice_gift);
                break;
        }
    }

    public void setOnItemClickListener(MessageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface MessageItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Appends to the current list and rebinds everything. Use `clearMessages` first to replace the
     * list.
     */
    public void addMessages(List<MessageInfo> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int headType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view, true);
    }

    @Override
    public MessageViewHolder getViewHolder(View view) {
        return new MessageViewHolder(view, false);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView readTagView;
        public ImageView bannerView;
        public TextView dateView;
        public TextView titleView;
        public TextView contentView;
        public View itemWrap;

        /**
         * Child views and the click handler exist only for holders built in `onCreateViewHolder`.
         */
        public MessageViewHolder(View itemView, boolean isNormal) {
            super(itemView);
            if (isNormal) {
                iconView = (ImageView) itemView.findViewById(R.id.iv_msg_icon_type);
                readTagView = (ImageView) itemView.findViewById(R.id.tv_msg_is_read_tag);
                bannerView = (ImageView) itemView.findViewById(R.id.iv_msg_banner);
                dateView = (TextView) itemView.findViewById(R.id.tv_msg_date_time);
                titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
                contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
                itemWrap = itemView.findViewById(R.id.ll_msg_item_wrap);
                // The click is attached to the inner wrapper, not the whole row, so only taps
                // inside the wrapper reach the listener. The position is read when the click
                // happens.
                itemWrap.setOnClickListener(new View.OnClickListener() {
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
     * 标记message已读
     */
    public void markRead(int messagePosition) {
        // Does nothing on an empty list. Only the model changes, so the row keeps its unread color
        // until it is rebound.
        if (messages != null && messages.size() > 0) {
            MessageInfo message = messages.get(messagePosition);
            message.readflag = 1;
        }
    }

    public MessageInfo getMessage(int position) {
        // Returns null for any index at or past the end instead of throwing.
        if (position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    /**
     * Empties the list without notifying the adapter, so the view shows stale rows until the next
     * notify, for example from `addMessages`.
     */
    public void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
    }

    /**
     * @return 获取消息条数
     */
    public int getMessageCount() {
        // Counts every message held, read or unread.
        return messages.size();
    }

    /**
     * @return 消息列表是否全部已读
     */
    public boolean isAllRead() {
        // Returns true as soon as no entry has `readflag` 0; an empty list is therefore also
        // reported as all read.
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                MessageInfo message = messages.get(i);
                if (message.readflag == 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
