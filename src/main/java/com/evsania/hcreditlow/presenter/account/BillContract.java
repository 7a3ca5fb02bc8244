package com.evsania.hcreditlow.presenter.account;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * 描述：访问Loan相关的Server请求
 */
public interface BillContract extends Messenger {
    /*
     * 加载计划详情
     * */
    void loadBillDetail(String repayId);
    /*
     * 加载子计划
     * */
    void loadBillChildren(String repayId);

    /*
     * 加载账单
     * */
    void loadBillList(int pageIndex,int pageSize);
}
