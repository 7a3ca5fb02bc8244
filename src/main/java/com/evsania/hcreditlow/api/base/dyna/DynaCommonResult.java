/*
 * Result that keeps the raw response item in data, for callers that read fields themselves.
 */
package com.evsania.hcreditlow.api.base.dyna;

import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

/**
 * 定义一个动态结果类型
 */
public class DynaCommonResult extends CommonResult {

    public ResultItem data;

}
