/*
 * Fetches a list of agreement documents, each with a title and a link, and turns it into
 * ProtocolInfo entries on a QueryProtocolResult. It sends only the shared parameters that
 * BaseRequest adds, to a fixed endpoint from ApiUrls.
 */
package com.evsania.hcreditlow.api.credit;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.credit.data.QueryProtocolResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.ProtocolInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询协议请求
 */
public class QueryProtocolRequest extends BaseRequest {

    public QueryProtocolRequest(Object callbackData, ResponseListener callback) {
        super(callbackData, callback);
    }

    protected QueryProtocolResult createQueryResult() {
        return new QueryProtocolResult();
    }

    /**
     * Reads the agreementLakla list inside the data object; each item's title becomes name and its
     * link becomes url, in server order. If the list is absent or empty, result.list stays null
     * rather than empty, so callers must check for null.
     */
    protected void parseProtocols(QueryProtocolResult result, ResultItem data) {
        if (data != null) {
            // BaseRequest calls parseResult only after code 200, so this check repeats that
            // condition; a file-type response gives null data and leaves the result untouched.
            int code = data.getInt("code");
            if (code == 200) {
                // 有返回信息
                ResultItem subData = (ResultItem) data.get("data");
                List<ResultItem> protocols = subData.getItems("agreementLakla");
                if (CollectionUtils.isNotEmpty(protocols)) {
                    List<ProtocolInfo> list = new ArrayList<>();
                    for (ResultItem protocol : protocols) {
                        ProtocolInfo info = new ProtocolInfo();
                        info.name = protocol.getString("title");
                        info.url = protocol.getString("link");
                        list.add(info);
                    }
                    result.list = list;
                }
            }
        }
    }


    @Override
    protected void parseResult(CommonResult result, ResultItem data) {
        // 自动填充数据到结果对象
        parseProtocols((QueryProtocolResult) result, data);
    }

    @Override
    protected CommonResult createResult() {
        return createQueryResult();
    }

    @Override
    protected void addParams() {
        // 不用添加参数
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().applyWithdrawLaklaAgreementUrl();
    }

}
