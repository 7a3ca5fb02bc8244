package com.evsania.hcreditlow.platform.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /**
     * 四舍五入保留 scale 位小数，例如 round(1.005, 2) 得 1.01。
     */
    public static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
