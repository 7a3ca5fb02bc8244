/*
 * Wraps a RollingTextView in an inflated layout and fills a tip list from every stored
 * SystemMsgRecord's message content while it is being constructed. When no records exist, the
 * container is hidden. applyTips passes the list to the rolling view, which starts the rotation.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.dao.SystemMsgRecord;

import java.util.ArrayList;
import java.util.List;

public class RollingRelativeLayout extends RelativeLayout {
    public RollingRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public RollingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RollingRelativeLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private Context context;
    private RollingTextView adMsgView;
    private View container;

    /**
     * The tip list is handed over by reference, so RollingTextView splits overlong entries inside
     * this list.
     */
    private List<String> tips = new ArrayList<>();

    void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_rolling_text, this);

        container = findViewById(R.id.rl_rolling_container);
        adMsgView = (RollingTextView) findViewById(R.id.rtv_ad_msg);
        loadTips();
    }

    /**
     * Runs only once, from initView, so records stored later are not picked up by this instance.
     */
    void loadTips(){
        List<SystemMsgRecord> records = SystemMsgRecord.listAll(SystemMsgRecord.class);
        if(records!=null&&records.size()>0){
            for(SystemMsgRecord record:records){
                tips.add(record.msgcontent);
            }
        }else{
            // With no records only the container is hidden. applyTips still hands over the empty
            // list, and no tip text is filled.
            container.setVisibility(View.GONE);
        }
    }

    /**
     * adMsgView comes from findViewById, so it is checked for null before the tips are handed
     * over.
     */
    public void applyTips(){
        if(adMsgView!=null)
            adMsgView.setTipList(tips);
    }
}
