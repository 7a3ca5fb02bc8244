/*
 * Loads a page of bills, one bill's detail, and a bill's child entries through typed request
 * classes; each request gets one or two fields set and is then sent. Listeners report each
 * finished response through the messaging inherited from ContextPresenter. A success posts the
 * result under a success code, and any other finished outcome posts an empty message under a
 * failure code. Each of the three loads has its own code pair, so receivers can tell which one
 * finished.
 */
package com.evsania.hcreditlow.presenter.account;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.user.BillDetailRequest;
import com.evsania.hcreditlow.api.user.BillListChildRequest;
import com.evsania.hcreditlow.api.user.BillListRequest;
import com.evsania.hcreditlow.api.user.data.BillDetailResult;
import com.evsania.hcreditlow.api.user.data.BillListChildResult;
import com.evsania.hcreditlow.api.user.data.BillListResult;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;

public class BillPresenter extends ContextPresenter implements BillContract {

    public BillPresenter(Context context) {
        super(context);
    }

    @Override
    public void loadBillDetail(String repayId) {
        final BillDetailRequest request = new BillDetailRequest(this, new ResponseListener<BillDetailResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, BillDetailResult result) {
                // Only finished events produce a message; any finished event that is not SUCCESS
                // yields the empty failure message with no result attached.
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(536870935,result);
                    } else {
                        sendEmptyMessage(536870936);
                    }
                }
            }
        });
        // The repayId is placed on the request before send(), so the detail query carries it.
        request.repayId = repayId;
        request.send();
    }

    @Override
    public void loadBillChildren(String baseId) {
        final BillListChildRequest request = new BillListChildRequest(this, new ResponseListener<BillListChildResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, BillListChildResult result) {
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(536870941,result);
                    } else {
                        sendEmptyMessage(536870942);
                    }
                }
            }
        });
        request.baseId = baseId;
        request.send();
    }

    @Override
    public void loadBillList(int pageIndex,int pageSize) {
        final BillListRequest request = new BillListRequest(this, new ResponseListener<BillListResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, BillListResult result) {
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(536870933,result);
                    } else {
                        sendEmptyMessage(536870934);
                    }
                }
            }
        });
        // Paging values go through unchanged with no range check, so a page index of 0 or a
        // negative value is sent as given.
        request.pageIndex = pageIndex;
        request.pageSize = pageSize;
        request.send();
    }
}
