package com.evsania.hcreditlow.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.evsania.hcreditlow.R;

/**
 * 开始录制前的倒计时（3、2、1）
 */
public class CountDownDialog extends Dialog {

    private static final int SECONDS = 3;

    private TextView countView;
    private int remaining;
    private OnCountDownFinishListener listener;
    private final Handler handler = new Handler();

    public interface OnCountDownFinishListener {
        void onFinished();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                if (listener != null) {
                    listener.onFinished();
                }
            } else {
                countView.setText(String.valueOf(remaining));
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownDialog(Context context) {
        super(context, R.style.SystemDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(72);
        countView.setGravity(Gravity.CENTER);
        countView.setText(String.valueOf(SECONDS));
        setContentView(countView);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(OnCountDownFinishListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        handler.removeCallbacks(tick);
        remaining = SECONDS;
        countView.setText(String.valueOf(remaining));
        handler.postDelayed(tick, 1000);
    }

    public void stopCountDown() {
        handler.removeCallbacks(tick);
    }
}
