/*
 * Shows a timed audit-wait screen where a progress bar and percent label climb while a countdown
 * runs, and the home screen is told to update when the countdown ends. The end time is read from a
 * saved deadline under "computer_audit_time", so reopening the screen resumes the remaining time
 * instead of restarting. When no deadline is pending, a fresh 30-second run starts. onCreateView
 * binds the views before startAudit, because the timer callbacks and the frame animation use them.
 * The wait animation is stopped on pause and destroy and restarted on resume.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;

import java.text.NumberFormat;

public class ComputerAuditFragment extends BaseHomeFragment {
    private Activity activity;

    private View rootView;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView waitAnimationView;
    private AnimationDrawable waitAnimation;
    private AuditCountDownTimer auditTimer;
    private String logTag = "ComputerAuditFragment";

    private void gotoLogin() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progressbar);
        progressBar.setProgress(0);
        // The scale is 120 units for 30 seconds, four units per elapsed second, matching the
        // factor used in onTick.
        progressBar.setMax(60 * 2);
        progressText = (TextView) rootView.findViewById(R.id.tv_progress);
        waitAnimationView = (ImageView) rootView.findViewById(R.id.iv_wait_animation);
    }

    private void startAudit() {
        ConfigStore.getInstance().put("is_show_computer_audit_fragment", Boolean.valueOf(true));
        long deadline = CountdownHelper.getSavedDeadline("computer_audit_time");
        // Milliseconds left of a saved run; zero or negative means the deadline has passed or none
        // was saved.
        long lastTime = deadline - System.currentTimeMillis();
        if (lastTime > 0) {
            auditTimer = new AuditCountDownTimer(lastTime, 1000);
        } else {
            // 60 * 1000 / 2 is 30000 ms, the same 30 seconds that onTick counts from.
            auditTimer = new AuditCountDownTimer(60 * 1000 / 2, 1000);
        }
        auditTimer.start();
        // The cast only works when the image's drawable is an AnimationDrawable.
        waitAnimation = (AnimationDrawable) waitAnimationView.getDrawable();
        waitAnimation.start();
        dismissLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and kept. Later calls return the same tree, detached from
        // its old parent first because a view can belong to only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_computer_audit, null);
            gotoLogin();
            startAudit();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waitAnimation != null) {
            waitAnimation.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (waitAnimation != null) {
            waitAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitAnimation != null) {
            waitAnimation.start();
        }
    }

    /**
     * 授权认证倒计时
     */
    private class AuditCountDownTimer extends CountDownTimer {
        public AuditCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The bar is filled here because CountDownTimer can skip a final tick near zero. Clearing
         * the saved deadline makes the next visit start a fresh run, and home update code 8 is
         * then broadcast.
         */
        @Override
        public void onFinish() {
            progressText.setText("100%");
            progressBar.setProgress(progressBar.getMax());
            CountdownHelper.resetDeadline("computer_audit_time");
            AppUiHelper.sendHomeUpdateBroadcast(activity, 8);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int time = 30;
            int seconds = (int) (millisUntilFinished / 1000);
            Logger.info(logTag, "剩余" + seconds + "秒");
            // Example: 25400 ms left gives 25 whole seconds, so progress is (30 - 25) * 4 = 20.
            // The label shows 20 / 120 * 100 = 16.67, formatted with no fraction digits as 17%.
            int currentProgress = (time - seconds) * 4;
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(0);
            String result = numberFormat.format((float) currentProgress / (float) 120 * 100);
            progressText.setText(result + "%");
            progressBar.setProgress(currentProgress);
        }
    }
}
