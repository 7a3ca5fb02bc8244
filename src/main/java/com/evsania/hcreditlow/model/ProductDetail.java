package com.evsania.hcreditlow.model;

import java.util.List;

/**
 * 主要数据（捆绑模式）
 */
public class ProductDetail {
    public String name;//产品名称
    public String code;//产品Code
    public String remark;//产品说明
    public int count;//个数
    public double unitPrice;//价格 单价
    /**
     * No check here keeps minAmount at or below maxAmount.
     */
    public double minAmount;//捆绑最小金额
    public double maxAmount;//捆绑最大金额
    public List<ProductItem> items;//数据
}
