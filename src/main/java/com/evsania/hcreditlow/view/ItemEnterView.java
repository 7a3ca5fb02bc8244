/*
 * Row view with an icon, a title, a description and a right-hand arrow. When it is built from XML
 * it fills these from attributes, and code can later change the description, the title and the
 * arrow image. Only the two-argument constructor inflates the layout and looks up the child views.
 */
package com.evsania.hcreditlow.view;

import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.TextUtils2;

public class ItemEnterView extends RelativeLayout {

    private ImageView icon,arrowView;
    private TextView titleView,descView;


    public ItemEnterView(Context context) {
        super(context);
    }

    public ItemEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_item_more_view,this);
        icon = (ImageView) findViewById(R.id.more_front_icon);
        titleView = (TextView) findViewById(R.id.more_item_title);
        descView = (TextView) findViewById(R.id.more_item_desc);
        arrowView = (ImageView) findViewById(R.id.more_item_arrows);

        if(attrs != null) {
            // Attributes are read by index: 0 title text, 1 title colour, 2 description text, 3
            // description colour, 4 icon resource, 5 a flag that hides the arrow.
            TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ItemEnterView);
            titleView.setText(ta.getString(0));
            // -1 marks an absent colour. Since -1 is also opaque white (0xFFFFFFFF), a white
            // colour given here leaves the layout's colour unchanged.
            int temp =  ta.getColor(1,-1);
            if(temp != -1)
                titleView.setTextColor(temp);

            String descStr = ta.getString(2);
            if(TextUtils.isEmpty(descStr)) {
                descView.setVisibility(GONE);
            }else {
                descView.setText(descStr);
                descView.setVisibility(VISIBLE);
            }
            temp = ta.getColor(3,-1);
            if(temp != -1)
                descView.setTextColor(temp);

            temp = ta.getResourceId(4,0);
            // Resource id 0 means no icon, and the icon is then removed from the layout.
            if(temp != 0) {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(temp);
            }else {
                icon.setVisibility(GONE);
            }
            if (ta.getBoolean(5,false)){
                // INVISIBLE keeps the arrow's space in the layout while hiding it.
                arrowView.setVisibility(INVISIBLE);
            }

            // The TypedArray must be recycled after use; its values are already in the views.
            ta.recycle();
        }
        setBackgroundResource(R.drawable.item_enter_bg_sl);
    }

    public void setDescText(String text) {
        // Blank text is cleared and hidden; any other text is shown as given.
        if(TextUtils2.isBlank(text)) {
            descView.setText("");
            descView.setVisibility(GONE);
        }else {
            descView.setText(text);
            descView.setVisibility(VISIBLE);
        }
    }

    public void setRightView(int res) {
        this.arrowView.setImageResource(res);
    }

    public void setTitleText(String title){
        this.titleView.setText(title);
    }
}
