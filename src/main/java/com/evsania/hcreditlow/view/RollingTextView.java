/*
 * Rotates one-line tips through two stacked TextViews that take turns. The outgoing view slides up
 * by its own height while the incoming one rises from below. When the slide-in animation ends it
 * triggers the next switch, so the cycle keeps itself going once setTipList starts it. Tips wider
 * than the available text width are split where they stop fitting, and both parts are written back
 * into the caller's list.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RollingTextView extends FrameLayout {
    // 当前是滚动条数
    private int tipIndex = 0;

    private TextView firstTipView;
    private TextView secondTipView;

    private Animation slideOutAnim;
    private Animation slideInAnim;

    // 不包含最左边闲喇叭图标的宽度
    private int textWidth;

    /**
     * Only its minimum width is used, when textWidth is computed. It is never attached to the tip
     * views here.
     */
    private Drawable bugleIcon;

    private List<String> tipList;

    private Context context;

    //上次动画结束时间,必须用户看完了才显示下一条
    private long lastSwitchTime;
    public RollingTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
        initAnimations();
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initAnimations();
    }

    public RollingTextView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initAnimations();
    }


    /**
     * Sets the bounds to the drawable's minimum size so it could be drawn at that size.
     */
    private Drawable loadScaledDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * st and et are fractions of the view's own height on the Y axis. Example: slide-out runs from
     * 0 to -1 and slide-in from 1 to 0. The 3000 ms start offset plus the 1000 ms duration make
     * each switch take 4 s.
     */
    private Animation createSlideAnimation(float st, float et) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f

                , Animation.RELATIVE_TO_SELF, 0.0f

                , Animation.RELATIVE_TO_SELF, st

                , Animation.RELATIVE_TO_SELF, et);
        anim.setDuration(1000);
        // 滚动间隔
        anim.setStartOffset(3000);
        anim.setInterpolator(new DecelerateInterpolator());

        return anim;
    }

    /**
     * secondTipView is added first, so firstTipView starts on top.
     */
    private void initViews() {
        bugleIcon = loadScaledDrawable(R.mipmap.ic_bugle);
        firstTipView = createTipView();
        secondTipView = createTipView();

        addView(secondTipView);
        addView(firstTipView);


        // 屏幕宽度 - 文字与喇叭的间距 - 左右内边距 - 小喇叭宽度
        splitBuffer = new ArrayList<String>();
        // Subtracts the padding, the drawable padding, the icon width and a further 15 dp from the
        // screen width. It uses AppConstants.screenWidth rather than the view's own width.
        textWidth = AppConstants.screenWidth - secondTipView.getCompoundDrawablePadding()
                - secondTipView.getPaddingLeft() - secondTipView.getPaddingRight()
                - bugleIcon.getMinimumWidth();
        textWidth -= DensityUtils.dip2px(context,15);

    }

    /**
     * A null or empty tip leaves the view showing its previous text.
     */
    private void fillNextTip(TextView tipView) {
        String msg = getNextTip();
        if (!TextUtils.isEmpty(msg)) {
            tipView.setText(msg);

        }
    }

    public static boolean isListEmpty(List<?> list)
    {
        if (list == null || list.isEmpty()) return true;
        return false;
    }
    /**
     * Builds the styling shared by both shown views and by the measuring view in getNextTip. Its
     * vertical padding depends on AppConstants.density.
     */
    private TextView createTipView() {
        TextView tipView = new TextView(getContext());
        tipView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        tipView.setCompoundDrawablePadding(20);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.setLines(1);
        if(AppConstants.density<=2.0f){
        tipView.setPadding(8, 15, 8, 15);
        }else{
        tipView.setPadding(8, 25, 8, 25);
        }
        tipView.setEllipsize(TextUtils.TruncateAt.END);
        tipView.setTextColor(Color.parseColor("#333333"));

        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f);
        return tipView;
    }

    private void initAnimations() {
        slideOutAnim = createSlideAnimation(0.0f, -1.0f);
        slideInAnim = createSlideAnimation(1.0f, 0.0f);
        // Only the slide-in animation has a listener. Its end is what schedules the next tip.
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onSlideFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Switches only if at least 1000 ms have passed since the last switch. Otherwise no new
     * animation starts and the cycle stays stopped until setTipList runs again.
     */
    private void onSlideFinished() {
        if(System.currentTimeMillis()-lastSwitchTime>=1000){
            lastSwitchTime = System.currentTimeMillis();
            showNextTip();
        }

    }

    /**
     * getNextTip increments tipIndex on each fill, so the parity alternates. Trace: setTipList
     * leaves it at 1, which fills second. Then 2 fills first. With an empty list it stays 0 and
     * always takes this branch.
     */
    private void showNextTip() {
        if (tipIndex % 2 == 0) {
            fillNextTip(firstTipView);
            secondTipView.startAnimation(slideOutAnim);
            firstTipView.startAnimation(slideInAnim);
            bringChildToFront(secondTipView);
        } else {
            fillNextTip(secondTipView);
            firstTipView.startAnimation(slideOutAnim);
            secondTipView.startAnimation(slideInAnim);
            bringChildToFront(firstTipView);
        }
    }

    private ArrayList<String> splitBuffer;

    /**
     * The index is taken modulo the size before any split grows the list.
     */
    private String getNextTip() {
        String nextTip = null;
        if (!isListEmpty(tipList)) {
            int index = tipIndex++ % tipList.size();
            String currentTip = tipList.get(index);
            // A throwaway view gives a Paint with the same text size as the displayed views, for
            // measuring.
            TextView tmp = createTipView();
            // 计算一行能显示的字符数,超出部分拆成下一条
            int breakResult = tmp.getPaint().breakText(currentTip, 0, currentTip.length(), true, textWidth-8, null);
            // Example: 30 characters with 20 fitting turns the entry into a 20-character head and
            // a 10-character tail. The head is returned now, and the tail becomes the next index,
            // where it is measured again.
            if (breakResult > 0 && breakResult < currentTip.length()) {
                nextTip = currentTip.substring(0, breakResult);
                String appendString = currentTip.substring(breakResult);
                splitBuffer.add(nextTip);
                splitBuffer.add(appendString);
                tipList.remove(index);
                tipList.addAll(index, splitBuffer);
                // 清理
                splitBuffer.clear();
            } else {
                nextTip = currentTip;
            }
        }
        return nextTip;
    }

    /**
     * Keeps the caller's list reference and resets the index. It fills the first view, then
     * showNextTip fills the second and starts the first slide.
     */
    public void setTipList(List<String> tipList) {
        this.tipList = tipList;
        tipIndex = 0;
        fillNextTip(firstTipView);
        showNextTip();
    }
}
