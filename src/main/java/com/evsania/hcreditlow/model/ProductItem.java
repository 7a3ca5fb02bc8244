package com.evsania.hcreditlow.model;

/**
 * 产品
 */
public class ProductItem {
    public String name;//显示名称
    public String code;//产品号
    public String desc;//说明
    public String hint;//提示
    public boolean selected;//是否勾选
    public boolean required;//是否是必须的
    /**
     * Starts at -1, not 0, so an item without an assigned order has no fixed position.
     */
    public int sortOrder = -1;//-1表示位置不固定
    public String value;
}
