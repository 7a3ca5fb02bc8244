/*
 * A compound view that inflates an icon-and-label layout into itself and fills it from three
 * ShareCustView XML attributes: the icon resource, the text color and the text.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

public class ShareCustView extends LinearLayout {

    public ShareCustView(Context context) {
        this(context,null);
    }

    public ShareCustView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShareCustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.share_cust_view_layout,this);
        // attrs is null when the one-argument constructor is used; every read below then falls
        // back to its default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShareCustView);
        // 属性下标：0 图标，1 文字颜色，2 文字
        int drawable = ta.getResourceId(0, 0);
        // A missing color gives 0, which is fully transparent.
        int textColor = ta.getColor(1,0);
        String shareText = ta.getString(2);
        ImageView share_cust_iv = (ImageView)view.findViewById(R.id.share_cust_iv);
        TextView share_cust_tv = (TextView)view.findViewById(R.id.share_cust_tv);

        share_cust_iv.setImageResource(drawable);
        share_cust_tv.setTextColor(textColor);
        share_cust_tv.setText(shareText);
        // Returns the array to the pool once all values are read; the TypedArray must not be used
        // after this.
        ta.recycle();
    }
}
