/*
 * Decides whether a card expiry string such as "yyyy-MM" or "yyyyMM" has not yet passed, comparing
 * its year and month with the current ones from DateUtils.
 */
package com.evsania.hcreditlow.utils;

import com.evsania.hcreditlow.platform.util.DateUtils;

import java.util.Calendar;

public class ExpiryDateChecker {

    public static boolean isNotExpired(String expire) {
        String temp[] = {"0", "0"};
        if (expire.contains("-")) {
            temp = expire.split("-");
        } else {
            // Without a dash, the first four characters are the year and the rest the month.
            temp[0] = expire.substring(0, 4);
            temp[1] = expire.substring(4);
        }
        int year = DateUtils.getCurrentPart(Calendar.YEAR);
        int month = DateUtils.getCurrentPart(Calendar.MONTH);
        // True when the year is later than the current one, or the same year with a month not
        // below the current month value. Any earlier year gives false.
        return !(Integer.parseInt(temp[0]) == year && Integer.parseInt(temp[1]) < month) && Integer.parseInt(temp[0]) >= year;
    }
}
