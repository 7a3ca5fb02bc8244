/*
 * Plain public-field holder whose enabled flag starts true, unlike the other fields, which start
 * null or 0.0.
 */
package com.evsania.hcreditlow.model;

/**
 * 捆绑显示数据（展示模式）
 */
public class DisplayInfo {
    public String tag;
    public String title;//产品标题
    public String subtitle;//产品描述
    public String buttonText;//展示内容
    public double amount;//金额
    public String imageUrl;
    public String actionUrl;
    public String label;
    public boolean enabled = true;//是否显示
}
