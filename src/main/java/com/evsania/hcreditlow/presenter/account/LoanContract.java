package com.evsania.hcreditlow.presenter.account;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * 描述：访问Loan相关的Server请求
 */
public interface LoanContract extends Messenger {

    /*
     * 上传申请的信息
     * */
    void submitLoanApply(int applyAmount,String cashPassword,String purposeCode,String smsCode,
                         String periodNumber,String creditId,String cardId,String capType,String email);

    /*
     * 提交还款信息
     * */
    void submitRepayment(String amount,String repayId,String deductionSeq);
}
