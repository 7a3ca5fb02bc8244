/*
 * Keeps an SMS-code countdown deadline in ConfigManager under a caller-chosen key so the countdown
 * survives leaving and reopening a screen. saveDeadline stores now plus 120000 ms, and
 * startCountdown later resumes from the time that remains.
 */
package com.evsania.hcreditlow.utils;

import android.widget.TextView;

import com.evsania.hcreditlow.platform.base.config.ConfigManager;

/**
 * @category 获取倒计时的基本信息
 */

public class CountdownHelper {

    /**
     * @return long值，表示保存的截止时间
     */
    public static long getSavedDeadline(String key) {
        return ConfigManager.get(key, 0L);
    }

    public static SmsCodeTimer startCountdown(TextView tv, String key) {

        SmsCodeTimer timer = null;

        // Remaining milliseconds. For example, a deadline 30000 ms ahead gives a started 30-second
        // timer; an unset (0) or past deadline gives a 120-second timer that is returned
        // unstarted.
        long countDown = getSavedDeadline(key) - System.currentTimeMillis();

        if (countDown > 0) {
            timer = new SmsCodeTimer(countDown, 1000);
            timer.setTextView(tv);
            timer.start();
        } else {
            timer = new SmsCodeTimer(120000, 1000);
            timer.setTextView(tv);
        }
        return timer;
    }

    public static void saveDeadline(String key) {
        ConfigManager.put(key, System.currentTimeMillis() + 120000);
    }

    public static void resetDeadline(String key) {
        ConfigManager.put(key, 0);
    }
}
