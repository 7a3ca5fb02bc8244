/*
 * An EditText that shows a clear icon at its right end while it has focus and holds text, and
 * empties its text when that end is touched. Focus changes and text changes both feed
 * setClearIconVisible, which swaps only the right compound drawable. hasFocus keeps the last focus
 * state, so text that changes while unfocused leaves the icon hidden. A static helper builds a
 * horizontal shake animation.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.utils.DensityUtils;

/**
 * 带删除按钮的输入框
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    // 清除按钮
    private Drawable clearIcon;
    /**
     * Optional. It is told of each focus change before the icon is updated.
     */
    private FocusListener focusListener;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // 获取一个Compound Drawable，有四个方向，此处我们只处理右边这一个
        clearIcon = getCompoundDrawables()[2];
        // Falls back to the bundled icon when no right drawable was set in the layout.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.mipmap.ic_clear_btn);
        }

        // The context must be an Activity, or this cast throws. Density 2.0 or below gets a 22 px
        // square icon, and higher densities get 55 px.
        float density = DensityUtils.getDensity((Activity) context);
        if (density <= 2.0f) {
            clearIcon.setBounds(0, 0, 22, 22);
        } else {
            clearIcon.setBounds(0, 0, 55, 55);
        }
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**************************************************
     *焦点切换变动
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusListener != null) {
            focusListener.onFocusChanged(v, hasFocus);
        }


        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**************************************************
     * TEXT变化监听
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            // Updates only while focused, so text set from code while unfocused leaves the icon
            // hidden.
            setClearIconVisible(s.length() > 0);
        }
    }

    /**************************************************
     * 默认控件空置area
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**************************************************
     * 设置清除按钮显示与隐藏
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The left, top and bottom drawables are read back and kept, so only the right slot
        // changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**************************************************
     * 处理用户点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check runs only while the icon is showing, so without it the right edge behaves as
        // normal text.
        if (getCompoundDrawables()[2] != null) {

            boolean touchable = event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_UP;

            // A touch counts when its x lies in the right padding, which holds the icon. On a 600
            // px field with 70 px of total right padding, any x above 530 clears.
            boolean touched = event.getX() > (getWidth()
                    - getTotalPaddingRight());

            if (touchable && touched) {
                // Clears on both down and up. The empty text reaches onTextChanged, which hides
                // the icon while focused, and the event still goes to the superclass.
                this.setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    /**************************************************
     * 设置焦点状态回调
     */
    public void setClearEditTextFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    /**************************************************
     * 设置晃动动画
     */
    public void setShakeAnimation() {
        this.setAnimation(createShakeAnimation(5));
    }

    public static Animation createShakeAnimation(int count) {
        // Moves between 0 and 10 px to the right. CycleInterpolator repeats the motion count times
        // within the 1000 ms, so 5 gives five shakes of 200 ms each.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(count);
        translateAnimation.setInterpolator(cycleInterpolator);
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**************************************************
     *焦点变动回调
     */
    public interface FocusListener {
        public void onFocusChanged(View v, boolean hasFocus);
    }
}
