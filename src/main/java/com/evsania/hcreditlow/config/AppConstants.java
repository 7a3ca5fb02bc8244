package com.evsania.hcreditlow.config;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 运行期共享的应用常量与设备、渠道信息。
 */
public class AppConstants {

    // 每个请求都带的公共参数
    public static String ver;
    public static String verno;
    public static String deviceId;
    public static String deviceType;
    public static String productId;
    public static String channelId;
    public static String mjbname;
    public static String clientInfo;

    /**
     * 个推 clientid，作为请求参数 deviceToken 上报。
     */
    public static String clientId;

    public static String deviceImei;
    public static String androidId;
    public static String macAddress;

    // 各字典列表的版本时间
    public static String bankListTime;
    public static String creditListTime;
    public static String bankListLaklaTime;
    public static String creditListLaklaTime;
    public static String areaListTime;
    public static String cashpurposeListTime;
    public static String iosAppListTime;
    public static String incomeListTime;

    public static int maxLoginErrorNum;

    // 标签页标题，空时用本地文字
    public static String limitTabTitle;
    public static String meTabTitle;
    public static String openBoxTabTitle;

    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    /**
     * 相机预览宽度取 previewSizeRatio 倍的最小高度。
     */
    public static int previewSizeRatio = 2;

    public static final double MIN_BORROW_AMOUNT = 500;
    public static final double MAX_BORROW_AMOUNT = 100000;

    /**
     * 按期数档位（1: 3期，2: 6期，3: 其他）的费率；rateMap 是同一张表。
     */
    public static final Map<Integer, BigDecimal> feeRates = new HashMap<Integer, BigDecimal>();
    public static final Map<Integer, BigDecimal> rateMap = feeRates;

    /**
     * 记下启动时取得的设备与渠道信息，供之后的请求使用。
     */
    public static void reportDeviceInfo(String ip, String netAccess, String imei, String checkCode,
                                        String timestamp, String productId, String channel, String clientInfo) {
        AppConstants.deviceId = imei;
        AppConstants.productId = productId;
        AppConstants.channelId = channel;
        AppConstants.clientInfo = clientInfo;
    }
}
