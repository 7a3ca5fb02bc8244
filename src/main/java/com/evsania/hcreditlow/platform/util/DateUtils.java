package com.evsania.hcreditlow.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 服务端时间串可能的格式，依次尝试。
     */
    private static final String[] INPUT_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyyMMddHHmmss", "yyyyMMdd"};

    /**
     * 当前时间按 pattern 格式化。
     */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String formatNow(String pattern) {
        return format(pattern);
    }

    public static String formatCurrentTime(String pattern) {
        return format(pattern);
    }

    public static String getCurrentTime(String pattern) {
        return format(pattern);
    }

    public static String getCurrentDate(String pattern) {
        return format(pattern);
    }

    /**
     * 把服务端给的时间（毫秒数或日期时间串）按 pattern 重新格式化；认不出的原样返回，null 返回 ""。
     */
    public static String format(String time, String pattern) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.getDefault());
        if (t.matches("\\d{10,13}")) {
            return out.format(new Date(Long.parseLong(t)));
        }
        for (String p : INPUT_PATTERNS) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(p, Locale.getDefault());
                in.setLenient(false);
                return out.format(in.parse(t));
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        return time;
    }

    public static String formatDate(String time, String pattern) {
        return format(time, pattern);
    }

    /**
     * 按 pattern 解析为毫秒数，解析不了返回 0。
     */
    public static long parseTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 当前时间的某个 Calendar 字段；月份按 1-12 返回。
     */
    public static int getCalendarField(int field) {
        int value = Calendar.getInstance().get(field);
        return field == Calendar.MONTH ? value + 1 : value;
    }

    public static int getCurrentPart(int field) {
        return getCalendarField(field);
    }
}
