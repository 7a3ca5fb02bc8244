/*
 * Static helpers that format amounts as decimal, grouped or yuan strings, take substrings and
 * check blankness without throwing on null, and validate mobile numbers, integers and passwords by
 * regex. The regex checks expect a non-null argument.
 */
package com.evsania.hcreditlow.platform.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextUtils2 {

    public static String formatDecimal(double number) {
        // Zero is special-cased to "0.00"; the pattern keeps the leading zero below one, e.g. "0.50".
        return number == 0.0D ? "0.00" : new DecimalFormat("0.00").format(number);
    }

    /**
     * Groups thousands and rounds to a whole number, e.g. 1234567.8 gives "1,234,568".
     */
    public static String formatThousands(double number) {
        return number == 0.0D ? "0" : new DecimalFormat(",###").format(number);
    }

    public static String formatCurrency(double number) {
        return number == 0.0D ? "\u00A5" + "0" : "\u00A5" + new DecimalFormat(",###").format(number);
    }

    public static String formatYuan(double number) {
        return "\u00A5" + formatDecimal(number);
    }

    public static String formatYuanCn(double number) {
        return formatDecimal(number) + "\u5143";
    }

    public static String substringFrom(String string, int beginIndex) {
        if (isBlank(string)) {
            return "";
        }
        return beginIndex > string.length() ? "" : string.substring(beginIndex);
    }

    public static String substringRange(String string, int beginIndex, int endIndex) {
        if (isBlank(string)) {
            return "";
        }
        int length = string.length();
        if (beginIndex > endIndex) {
            return "";
        }
        if (beginIndex > length) {
            return "";
        }
        // An endIndex past the end is clamped, e.g. ("abcdef", 2, 10) gives "cdef".
        if (endIndex > length) {
            return string.substring(beginIndex, length);
        }
        return string.substring(beginIndex, endIndex);
    }

    public static boolean isBlank(String text) {
        // The literal text "null" counts as blank here only in exact lowercase form without
        // padding.
        return text == null || "".equals(text.trim()) || "null".equals(text);
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isBlankOrNullText(String text) {
        // Widens isBlank to any case and padding of "null", e.g. " NULL ".
        return isBlank(text) || (isNotBlank(text) && "null".equals(text.trim().toLowerCase()));
    }

    public static boolean isMobileNumber(String text) {
        // Exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more.
        return text.matches("1[34578]{1}\\d{9}");
    }

    /**
     * Checks a mobile number, allowing an optional "86", "+86" or "0086" prefix.
     */
    public static boolean isValidPhone(String text) {
        // Each prefix is matched only at the length it implies, e.g. "+8613812345678" has 14
        // characters, loses "+86" and checks "13812345678".
        if (text.length() == 13) {
            if (text.substring(0, 2).equals("86")) {
                return isMobileNumber(text.substring(2, text.length()));
            }
        } else if (text.length() == 14) {
            if (text.substring(0, 3).equals("+86")) {
                return isMobileNumber(text.substring(3, text.length()));
            }
        } else if (text.length() == 15) {
            if (text.substring(0, 4).equals("0086")) {
                return isMobileNumber(text.substring(4, text.length()));
            }
        }
        // Any other input is checked as a bare number, so an unprefixed string of the wrong length
        // fails.
        return isMobileNumber(text);
    }


    public static boolean isInteger(String str) {
        // Accepts an optional leading minus but no plus sign, with no limit on digit count.
        boolean result = str.matches("(-)?\\d+");
        return result;
    }

    /**
     * Password of 6 to 12 letters and digits, neither only digits nor only letters.
     */
    public static boolean isValidPassword(String str) {
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isLengthBetween(String str, int minLength, int maxLength) {
        if (isBlank(str)) {
            return false;
        }
        // Both bounds are inclusive; blank input fails even when minLength is zero.
        int length = str.length();
        return length >= minLength && length <= maxLength;
    }
}
