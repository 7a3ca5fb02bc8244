/*
 * Fetches one bill's detail by repayId and copies its amounts, status and progress entries into a
 * ProductDetail, whose field names are reused here for bill values. parseResult casts the
 * CommonResult from createResult and calls parseBillDetail. That method checks the code and the
 * data payload before setProductInfo does the field mapping.
 */
package com.evsania.hcreditlow.api.user;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.user.data.BillDetailResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.ProductDetail;
import com.evsania.hcreditlow.model.ProductItem;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;

public class BillDetailRequest extends BaseRequest {

    public BillDetailRequest(Object requestTag, ResponseListener listener) {
        super(requestTag, listener);
    }

    @Override
    protected void addParams() {
        request.addParam("repayId", (Object) repayId);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().repaymentInfoUrl();
    }

    @Override
    protected CommonResult createResult() {
        return createBillDetailResult();
    }

    protected BillDetailResult createBillDetailResult() {
        return new BillDetailResult();
    }

    @Override
    protected void parseResult(CommonResult r, ResultItem result) {
        BillDetailResult askResult = (BillDetailResult) r;
        parseBillDetail(askResult, result);
    }

    protected void parseBillDetail(BillDetailResult askResult, ResultItem result) {
        if (result != null) {
            int code = result.getInt("code");
            if (code == 200) {
                String datas = result.getString("data");
                // Reading data first as a string lets the method skip a payload that is the
                // literal text "null", or blank per TextUtils2.isBlank, before casting it to an
                // object. Either case leaves billInfo unset.
                if(!"null".equals(datas) && !TextUtils2.isBlank(datas)) {
                    ResultItem dataItem = (ResultItem) result.get("data");
                    if (dataItem != null) {
                        ProductDetail proDetail = new ProductDetail();
                        setProductInfo(dataItem, proDetail);
                        askResult.billInfo = proDetail;
                    }
                }
            }
        }
    }

    /**
     * 设置产品信息
     */
    private void setProductInfo(ResultItem dataItem, ProductDetail proDetail) {
        // Mapping by key: unitPrice takes totalamount, minAmount takes capitalamount, maxAmount
        // takes feeamount, and count takes the integer clientrepaystatus.
        proDetail.unitPrice = dataItem.getDouble("totalamount");
        proDetail.minAmount = dataItem.getDouble("capitalamount");
        proDetail.maxAmount = dataItem.getDouble("feeamount");
        proDetail.count = dataItem.getInt("clientrepaystatus");
        List<ResultItem> items = dataItem.getItems("progressList");
        // progressList entries become ProductItems, with name from feedback and desc from
        // createtime, kept in response order. A missing or empty list leaves items unset.
        if (items != null && items.size() > 0) {
            List<ProductItem> itemDatas = new ArrayList<ProductItem>();
            for (int i = 0; i < items.size(); i++) {
                ResultItem item = items.get(i);
                ProductItem proItem = new ProductItem();
                proItem.name = item.getString("feedback");
                proItem.desc = item.getString("createtime");
                itemDatas.add(proItem);
            }
            proDetail.items = itemDatas;
        }
    }

    /**
     * Sent as the repayId parameter; BillListChildRequest fills BillItem.repayId from a response
     * key of the same name.
     */
    public String repayId;
}
