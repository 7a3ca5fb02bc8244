/*
 * Banner that shows the first stored NoticeRecord's summary as a scrolling single line and opens
 * its url in WebActivity when tapped. Construction inflates the layout, wires both click targets
 * and calls refreshNotice. refreshNotice hides the banner when the is_show_notice_view flag is
 * false or there are no records. The close button hides the banner and saves the flag as false, so
 * banners built later hide themselves too.
 */
package com.evsania.hcreditlow.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.dao.NoticeRecord;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.List;

public class NoticeMarqueeView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView contentView;
    /**
     * Url of the shown record; it stays null when no record was found, and taps on the text then
     * do nothing.
     */
    private String url;

    public NoticeMarqueeView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeMarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticeMarqueeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void refreshNotice(){
        // An absent flag counts as true, so the banner shows until it has been closed once.
        Boolean isShow = ConfigManager.getBoolean("is_show_notice_view",true);
        if(isShow) {
            List<NoticeRecord> list = NoticeRecord.listAll(NoticeRecord.class);
            // Only the first record from listAll is shown. This method only ever hides the view
            // and never makes it visible again.
            if (null != list && list.size() > 0) {
                NoticeRecord record = list.get(0);
                contentView.setText(record.summary);
                setTextMarquee(contentView);
                url = record.url;
            }else{
                setVisibility(GONE);
            }
        }else {
            setVisibility(GONE);
        }
    }

    void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_notice_marquee, this);
        contentView = (TextView) findViewById(R.id.tv_notice_content);
        contentView.setOnClickListener(this);
        findViewById(R.id.iv_notice_close).setOnClickListener(this);
        // Runs last so contentView has already been found when refreshNotice writes into it.
        refreshNotice();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notice_close:
                setVisibility(GONE);
                // Saving false hides the banner for later instances, not just this one.
                ConfigManager.put("is_show_notice_view",Boolean.valueOf(false));
                break;
            case R.id.tv_notice_content:
                if(TextUtils2.isNotBlank(url)){
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "示例钱包");
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * A TextView scrolls its marquee only when it is single-line, ellipsized with MARQUEE and
     * selected; focusability is set alongside.
     */
    void setTextMarquee(TextView textview) {
        if (null != textview) {
            textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textview.setSingleLine(true);
            textview.setSelected(true);
            textview.setFocusable(true);
            textview.setFocusableInTouchMode(true);
        }
    }
}
