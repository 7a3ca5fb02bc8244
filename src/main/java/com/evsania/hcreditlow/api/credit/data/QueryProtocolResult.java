package com.evsania.hcreditlow.api.credit.data;

import com.evsania.hcreditlow.model.ProtocolInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

import java.util.List;

/**
 * 查询协议结果
 */
public class QueryProtocolResult extends CommonResult {

    /**
     * 协议
     */
    public List<ProtocolInfo> list;
}
