/*
 * Counts down on a TextView: on each tick it shows the remaining seconds and disables the view.
 * When finished, it restores the get-code label and enables the view again.
 */
package com.evsania.hcreditlow.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

/**
 * 计时器
 */

public class SmsCodeTimer extends CountDownTimer {
    private TextView textView;

    public SmsCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Must be called before start(), since both callbacks use textView without a null check.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        textView.setText(R.string.base_dynamic_code_get);
        textView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,500 ms remaining shows as 59.
        int end = (int) (millisUntilFinished / 1000);
        textView.setText(end + "秒后重试");
        textView.setEnabled(false);
    }
}
