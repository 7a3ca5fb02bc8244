/*
 * Serializable description of the device for the request header. The constructor fills the
 * hardware and OS fields from DeviceUtils, and source and os start with fixed defaults. Callers
 * set the account, mobile, city, app id, channel and imei fields.
 */
package com.evsania.statissdk.model;

import android.content.Context;

import com.evsania.statissdk.util.DeviceUtils;

import java.io.Serializable;

//请求头设备信息
public class DeviceInfo implements Serializable {

    //系统版本号
    public String osVersion;

    /**
     * 手机型号
     */
    public String model;

    //应用渠道
    public String source = "H001";

    //手机品牌
    public String brand;

    //地址信息
    public String city;

    /**
     * 操作系统
     */
    public String os = "android";

    //唯一用户标识
    public String accountId;

    public String mobileSystem;

    /**
     * 设备唯一的标识码
     */
    public String imei;

    /**
     * 手机的MAC地址
     */
    public String mac;

    //登录的手机号
    public String mobile;

    /**
     * 屏幕密度
     */
    public float density;

    public String appId;

    public String channel;

    /**
     * Needs a Context for the MAC, OS version and density lookups, while model, brand and system
     * are read without one.
     */
    public DeviceInfo(Context context) {
        //手机的mac地址
        mac = DeviceUtils.getMac(context);
        //获取手机的系统版本号
        osVersion = DeviceUtils.getOsVersion(context);
        model = DeviceUtils.getModel();
        brand = DeviceUtils.getBrand();
        density = DeviceUtils.getDensity(context);
        mobileSystem = DeviceUtils.getMobileSystem();
    }

}
