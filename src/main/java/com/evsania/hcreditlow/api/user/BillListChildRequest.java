/*
 * Fetches the repayment breakdown under one baseId and builds an OrderMapInfo holding late-day
 * counts, late-fee amounts, and the bills grouped by repayment state. parseResult casts the
 * CommonResult from createResult and calls parseBillListChild. That method requires code 200 and a
 * data object, reads four late-fee values, then converts billProgress's two lists into a map keyed
 * 1 and 2.
 */
package com.evsania.hcreditlow.api.user;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.user.data.BillListChildResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.BillItem;
import com.evsania.hcreditlow.model.OrderMapInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillListChildRequest extends BaseRequest {
    public BillListChildRequest(Object requestTag, ResponseListener listener) {
        super(requestTag, listener);
    }

    @Override
    protected void addParams() {
        request.addParam("baseId", (Object) baseId);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().repaymentBaseSubListUrl();
    }

    @Override
    protected CommonResult createResult() {
        return createBillListChildResult();
    }

    protected BillListChildResult createBillListChildResult() {
        return new BillListChildResult();
    }

    @Override
    protected void parseResult(CommonResult r, ResultItem result) {
        BillListChildResult askResult = (BillListChildResult) r;
        parseBillListChild(askResult, result);
    }

    protected void parseBillListChild(BillListChildResult billListChildResult, ResultItem result) {
        if (result != null) {
            int code = result.getInt("code");
            if (code == 200) {
                ResultItem dataItem = (ResultItem) result.get("data");
                if (dataItem != null) {
                    OrderMapInfo orderMapInfo = new OrderMapInfo();
                    // The first three reads pass explicit defaults of 0 and 0.0;
                    // returnedlatefeeamount is read with the one-argument getDouble and no
                    // default.
                    int nowlatedays = dataItem.getInt("nowlatedays", 0);
                    double nowlatefeeamount = dataItem.getDouble("nowlatefeeamount", 0.0);
                    int totallatedays = dataItem.getInt("totallatedays", 0);
                    double returnedlatefeeamount = dataItem.getDouble("returnedlatefeeamount");
                    orderMapInfo.nowLateDays = nowlatedays;
                    orderMapInfo.nowLateFeeAmount = nowlatefeeamount;
                    orderMapInfo.totalLateDays = totallatedays;
                    orderMapInfo.returnedLateFeeAmount = returnedlatefeeamount;
                    // billProgress may be missing. Both list lookups below then yield no items.
                    ResultItem billProgress = (ResultItem) dataItem.get("billProgress");
                    // 1: repaid bills, 2: bills not yet repaid
                    Map<Integer, List<BillItem>> repayList = new HashMap<Integer, List<BillItem>>();
                    // repayMap is set whenever data is present, but a key appears only when its
                    // list has entries. With 3 repaid and 0 unpaid bills the map holds only key 1
                    // with three items; with neither, it is empty.
                    List<ResultItem> items = billProgress != null ? billProgress.getItems("repayYesList") : null;
                    if (items != null && items.size() > 0) {
                        List<BillItem> billItems = new ArrayList<BillItem>();
                        // Both loops copy the same six fields per bill, keep response order, and
                        // differ only in the source list and map key. A change to one mapping must
                        // be mirrored in the other to keep both groups alike.
                        for (ResultItem item : items) {
                            BillItem billItem = new BillItem();
                            billItem.repayId = item.getString("repayId");
                            // latedays, repayperiod and clientrepaystatus are read as ints and
                            // totalamount as a double; repayId and repaytime stay strings.
                            billItem.lateDays = item.getInt("latedays");
                            billItem.repayPeriod = item.getInt("repayperiod");
                            billItem.clientRepayStatus = item.getInt("clientrepaystatus");
                            billItem.repayTime = item.getString("repaytime");
                            billItem.totalAmount = item.getDouble("totalamount");
                            billItems.add(billItem);
                        }
                        repayList.put(1, billItems);
                    }
                    List<ResultItem> notItems = billProgress != null ? billProgress.getItems("repayNotList") : null;
                    if (notItems != null && notItems.size() > 0) {
                        List<BillItem> notBillItems = new ArrayList<BillItem>();
                        for (ResultItem item : notItems) {
                            BillItem billItem = new BillItem();
                            billItem.repayId = item.getString("repayId");
                            billItem.lateDays = item.getInt("latedays");
                            billItem.repayPeriod = item.getInt("repayperiod");
                            billItem.clientRepayStatus = item.getInt("clientrepaystatus");
                            billItem.repayTime = item.getString("repaytime");
                            billItem.totalAmount = item.getDouble("totalamount");
                            notBillItems.add(billItem);
                        }
                        repayList.put(2, notBillItems);
                    }
                    orderMapInfo.repayMap = repayList;
                    // The result is assigned only here, so a non-200 code or missing data leaves
                    // orderMapInfo unset.
                    billListChildResult.orderMapInfo = orderMapInfo;
                }
            }
        }
    }

    /**
     * Sent as the baseId parameter; BillListRequest stores a response key of the same name into
     * ProductDetail.code.
     */
    public String baseId;
}
