/*
 * A row view showing an icon, a title, a status text with a status icon, an error line and a split
 * line, set up from TemplateItemEnterView XML attributes and later updated through setStatus.
 * setStatus picks the status text and icon for one of three states. setStatusText then rebuilds
 * the title's layout params, so that the title is centered when there is no error message and
 * aligned to the icon's top when an error is shown.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.TextUtils2;

public class TemplateItemView extends RelativeLayout {

    private View cardItemView;

    private ImageView iconView;
    private ImageView statusIconView;

    private TextView titleView;
    private TextView statusView;
    private TextView errorView;
    private View splitView;

    public TemplateItemView(Context context) {
        super(context);
    }

    public TemplateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_template_item_view, this);
        cardItemView = findViewById(R.id.rl_id_card_item);
        iconView = (ImageView) findViewById(R.id.iv_template_icon);
        statusIconView = (ImageView) findViewById(R.id.iv_template_status);
        titleView = (TextView) findViewById(R.id.tv_template_title);
        statusView = (TextView) findViewById(R.id.tv_template_status);
        errorView = (TextView) findViewById(R.id.tv_template_error);
        splitView = findViewById(R.id.tv_template_split);
        // Attribute indexes: 0 icon, 1 title, 2 status text, 3 status icon, 4 hide split, 5
        // background.
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TemplateItemEnterView);
            String tempStr = a.getString(1);
            titleView.setText(tempStr);

            tempStr = a.getString(2);
            // An absent or empty status text hides the status view.
            if (TextUtils.isEmpty(tempStr)) {
                statusView.setVisibility(GONE);
            } else {
                statusView.setText(tempStr);
                statusView.setVisibility(VISIBLE);
            }

            int resID = a.getResourceId(0, 0);
            // A resource id of 0 means the attribute is absent, so the layout's image stays.
            if (resID != 0) {
                iconView.setImageResource(resID);
            }

            resID = a.getResourceId(3, 0);
            if (resID != 0) {
                statusIconView.setImageResource(resID);
            }

            boolean isTrue = a.getBoolean(4, false);
            if (isTrue) {
                // INVISIBLE keeps the split's space in the layout, unlike GONE.
                splitView.setVisibility(INVISIBLE);
            }
            resID = a.getResourceId(5, 0);
            if (resID != 0) {
                cardItemView.setBackgroundResource(resID);
            }else{
                // Default selector background when no background attribute is given.
                cardItemView.setBackgroundResource(R.drawable.item_enter_bg_sl);
            }
            a.recycle();
        }
    }

    public void setItemBg(int id) {
        cardItemView.setBackgroundResource(id);
    }

    /**
     * Takes a visibility constant such as View.VISIBLE, INVISIBLE or GONE, not a resource id.
     */
    public void setSplitVisiable(int resID){
        splitView.setVisibility(resID);
    }
    /**
     * 设置模版的状态
     *
     * @param status  0:等待填写；1：填写完成；2:重新填写
     * @param message 错误信息
     * @param isHome  是否使用首页的修改提示文字
     */
    public void setStatus(int status, String message, boolean isHome) {
        // Status values other than 0, 1 and 2 leave the status text and icon unchanged, though the
        // error message is still applied below.
        if (status == 0) {
            statusIconView.setImageResource(R.mipmap.ic_right_arrow);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.template_fragment_unfinish);
        } else if (status == 1) {
            // The finished text is set but hidden, so only the tick icon shows.
            statusView.setText(R.string.template_fragment_finish);
            statusView.setVisibility(View.GONE);
            statusIconView.setImageResource(R.mipmap.ic_t_right);
        } else if (status == 2) {
            if (isHome) {
                statusView.setText(R.string.template_fragment_modify_is_home);
            } else {
                statusView.setText(R.string.template_fragment_modify);
            }
            statusView.setVisibility(View.VISIBLE);
            statusIconView.setImageResource(R.mipmap.ic_right_arrow);
        }

        setStatusText(message);
    }

    /**
     * Builds new params on each call, replacing the title's params from the layout XML.
     */
    void setStatusText(String message) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // 显示错误信息
        if (TextUtils2.isBlank(message)) {
            // Without a message the title sits vertically centered beside the icon; with one it
            // aligns to the icon's top, leaving room for the error text below.
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            errorView.setVisibility(GONE);
        } else {
            params.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(message);
        }
        // Left margin of margin_16 between icon and title; the cast drops any fraction of a pixel.
        int margin16 = (int) getResources().getDimension(R.dimen.margin_16);
        params.setMargins(margin16, 0, 0, 0);
        titleView.setLayoutParams(params);
    }
}
