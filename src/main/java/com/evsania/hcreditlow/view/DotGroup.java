/*
 * Horizontal row of indicator dots. setDotCount rebuilds the row of ImageViews, and setCurrentDot
 * paints one dot as selected and the rest as unselected. The view's tag picks the image set, and
 * the tag "guide" selects a second pair of images. New dots have no image until setCurrentDot
 * runs, so the count is set first and the index after.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsania.hcreditlow.R;

import java.util.ArrayList;

/**
 * 消息头提示点导航视图.横向显示
 */

public class DotGroup extends LinearLayout {

    /**
     * Refreshed from the tag on each setCurrentDot call and compared without case, so "Guide" also
     * picks the guide images.
     */
    private String style  = "";

    private ArrayList<ImageView> dots;

    public DotGroup(Context context) {
        super(context);
        initDots();
    }

    public DotGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDots();

    }

    private void initDots() {
        dots = new ArrayList<>();
    }

    public void setCurrentDot(int currentIndex) {
        // With zero or one dot nothing is painted, which matches setDotCount creating no dots for
        // counts below two.
        if(dots.size() <= 1) return;

        int dotCount = dots.size();
        if (getTag() != null) {
            style = (String)getTag();
        }
        // An index outside 0 to count-1 leaves every dot unselected.
        for(int i = 0; i < dotCount; i++) {
            if(i == currentIndex) {
                if(style.equalsIgnoreCase("guide")){
                    dots.get(i).setImageResource(R.mipmap.yd_dq);
                }else{
                    dots.get(i).setImageResource(R.mipmap.ic_main_dot_selected);
                }

            }else {
                if(style.equalsIgnoreCase("guide")){
                    dots.get(i).setImageResource(R.mipmap.yd_fdq);
                }else{
                    dots.get(i).setImageResource(R.mipmap.ic_main_dot);
                }
            }
        }
    }

    public void setDotCount(int dotCount) {
        this.removeAllViews();
        dots.clear();
        // A count of one or less leaves the row empty. The same dimen serves as both left and
        // right margin of every dot.
        if(dotCount > 1) {
            int rightPadding = getResources().getDimensionPixelSize(R.dimen.header_message_dot_right_padding);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = rightPadding;
            params.rightMargin = rightPadding;
            for(int i = 0; i < dotCount; i++) {
                ImageView imageView = new ImageView(getContext());
                this.addView(imageView,params);
                dots.add(imageView);
            }
        }
    }
}
