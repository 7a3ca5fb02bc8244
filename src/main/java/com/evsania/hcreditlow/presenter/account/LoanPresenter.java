/*
 * Submits loan withdrawal applications and repayments to the server as DynaRequest form posts,
 * with URLs taken from ApiUrls. Each method builds its parameters and sends once. Its listener
 * turns a finished response into a result message under a success code, or an empty message under
 * a failure code. Only the withdrawal's cash password is hashed with AppUiHelper.hashWithSalt; all
 * other values are sent as given.
 */
package com.evsania.hcreditlow.presenter.account;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.base.messaging.BaseSender;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;

public class LoanPresenter extends BaseSender implements LoanContract {

    public LoanPresenter(Context context) {
        super(context);
    }


    /*
     * 上传提现申请
     * */
    @Override
    public void submitLoanApply(int applyAmount,String cashPassword,String purposeCode,String smsCode,
                                String periodNumber,String creditId,String cardId,String capType, String email) {
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(1048577, result);
                    } else {
                        sendEmptyMessage(1048578);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().applyWithdrawYhUrl());
        // applyAmount is an int, so fractional amounts cannot be sent, and zero or negative values
        // are not rejected here.
        request.addParam("applyamount", applyAmount);

        // A null cash password is sent as an empty string, so the key is always present. A
        // non-null value, even an empty one, is hashed.
        if (null == cashPassword) {
            request.addParam("cashpassword", "");
        } else {
            // Hashed as where the trade password is set (AccountPresenter), so the server can
            // compare the two.
            request.addParam("cashpassword", AppUiHelper.hashWithSalt(cashPassword));
        }
        request.addParam("periodnumber", periodNumber);    //计划期数
        request.addParam("creditId", creditId);
        request.addParam("cardId", cardId);
        request.addParam("purposecode", purposeCode);
        request.addParam("smscode", smsCode);         //短信验证码
        // captype is added only when TextUtils2.isNotBlank returns true for it; otherwise the key
        // is left out of the request.
        if(TextUtils2.isNotBlank(capType)) {
            request.addParam("captype",capType);
        }
        
        // email is added with no check, unlike captype.
        request.addParam("email",email);
        request.send();
    }

    @Override
    public void submitRepayment(String amount, String repayId, String deductionSeq) {
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(1048579, result);
                    } else {
                        sendEmptyMessage(1048580);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().applyRepaymentYhUrl());

        // The keys differ from the argument names: repayId is sent as bankId and deductionSeq as
        // captype, so the server reads them under those keys.
        request.addParam("repaymentAmount", amount);
        request.addParam("bankId", repayId);
        request.addParam("captype", deductionSeq);

        request.send();
    }

}
