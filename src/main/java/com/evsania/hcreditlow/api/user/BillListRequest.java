/*
 * Fetches a page of loan bills and turns each entry of the data array into a ProductDetail.
 * addParams sends pageIndex and pageSize, and createResult supplies the BillListResult that
 * parseResult casts back. parseBillList fills billInfoList only for code 200 with a non-empty
 * array.
 */
package com.evsania.hcreditlow.api.user;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.user.data.BillListResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.ProductDetail;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class BillListRequest extends BaseRequest {

    public BillListRequest(Object requestTag, ResponseListener listener) {
        super(requestTag, listener);
    }

    @Override
    protected void addParams() {
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().repaymentBasePageUrl();
    }

    @Override
    protected CommonResult createResult() {
        return createBillListResult();
    }

    protected BillListResult createBillListResult() {
        return new BillListResult();
    }

    @Override
    protected void parseResult(CommonResult r, ResultItem result) {
        BillListResult billResult = (BillListResult) r;
        parseBillList(billResult, result);
    }

    protected void parseBillList(BillListResult billResult, ResultItem result) {
        if (result != null) {
            int code = result.getInt("code");

            if (code == 200) {
                List<ResultItem> items = result.getItems("data");
                if (items != null && items.size() != 0) {
                    List<ProductDetail> billInfoList = new ArrayList<ProductDetail>();
                    for (ResultItem dataItem : items) {
                        ProductDetail proDetail = new ProductDetail();
                        // ProductDetail fields carry bill values by key: name from loantime,
                        // unitPrice from duecapitalamount, code from baseId, remark from periodnum
                        // read as a string, and count from clientrepaystatus.
                        proDetail.name = dataItem.getString("loantime");
                        proDetail.unitPrice = dataItem.getDouble("duecapitalamount");
                        proDetail.code = dataItem.getString("baseId");
                        proDetail.remark = dataItem.getString("periodnum");
                        proDetail.count = dataItem.getInt("clientrepaystatus");
                        billInfoList.add(proDetail);
                    }
                    // A missing or empty data array, or a code other than 200, leaves billInfoList
                    // unset rather than empty.
                    billResult.billInfoList = billInfoList;
                }
            }
        }
    }

    /**
     * Passed unchecked as the pageIndex and pageSize parameters.
     */
    public int pageIndex, pageSize;

}
