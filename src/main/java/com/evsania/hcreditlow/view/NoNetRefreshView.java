/*
 * Inflates a layout and spins its load icon on demand. startLoading begins an endless rotation and
 * stopLoading clears it.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsania.hcreditlow.R;

public class NoNetRefreshView extends RelativeLayout {

    private ImageView loadIcon;

    public NoNetRefreshView(Context context) {
        this(context, null);
    }

    public NoNetRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoNetRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.no_net_layout, this);
        loadIcon = (ImageView) v.findViewById(R.id.load_iv);
    }

    public void startLoading() {
        // Going from 360 to 0 degrees turns the icon anticlockwise about its centre once every 300
        // ms. The linear interpolator keeps the speed even across repeats. Each call builds a new
        // animation that replaces any running one.
        RotateAnimation mRotateAnimation = new RotateAnimation(360f, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(300);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        loadIcon.startAnimation(mRotateAnimation);
    }
    public void stopLoading() {
        loadIcon.clearAnimation();
    }
}
