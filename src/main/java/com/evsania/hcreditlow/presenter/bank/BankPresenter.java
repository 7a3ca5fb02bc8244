/*
 * Saves, verifies and deletes bank cards over the network and reports each outcome as a message.
 * Each method builds a DynaRequest owned by this sender, adds params and sends it. A finished
 * SUCCESS posts the method's success id with the DynaCommonResult, and any other finished event
 * posts an empty failure id. It extends BaseSender directly rather than ContextPresenter and keeps
 * no state between calls.
 */
package com.evsania.hcreditlow.presenter.bank;

import android.content.Context;

import com.evsania.hcreditlow.api.bank.data.BankInfoResult;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.base.messaging.BaseSender;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.util.TextUtils2;

public class BankPresenter extends BaseSender implements BankService {

	public BankPresenter(Context context) {
		super(context);
	}

	@Override
	public void saveBankCard(BankInfoResult bankInfo,String captcha) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {

					@Override
					public void onResponse(Object tag, ResponseEvent event,
							DynaCommonResult response) {
						if(ResponseEvent.isFinish(event)){
							if(ResponseEvent.SUCCESS == event){
								sendMessage(805306373, response);
							}else {
								sendEmptyMessage(805306374);
							}
						}
					}
		});
		request.setUrl(ApiUrls.getInstance().saveBankUrl());
		// operateType selects the params. 3 sends id and repayday, and 4 adds validityday and the
		// card numbers. 1 sends the card numbers, open province and city, plus id only when it is
		// not blank. 2 and any other value send the card numbers, with 2 also sending repayday and
		// validityday.
		if (bankInfo.operateType == 3) {// 修改银行卡
			request.addParam("id", bankInfo.id);
			request.addParam("repayday", bankInfo.repayday);
		} else if (bankInfo.operateType == 4) {// 修改信用卡

			request.addParam("id", bankInfo.id);
			request.addParam("repayday", bankInfo.repayday);
			request.addParam("validityday", bankInfo.validityday);
			// bankcode is filled from bankno and banknumber from bankcode, the same crossing the
			// default branch uses.
			request.addParam("bankcode", bankInfo.bankno);
			request.addParam("banknumber", bankInfo.bankcode);
		} else {
			request.addParam("bankcode", bankInfo.bankno);
			request.addParam("banknumber", bankInfo.bankcode);
			if(bankInfo.operateType == 1){
				request.addParam("openprovince", bankInfo.openprovince);
				request.addParam("opencity", bankInfo.opencity);
				if(!TextUtils2.isBlank(bankInfo.id)){
					request.addParam("id", bankInfo.id);
				}
			}else if(bankInfo.operateType == 2){
				request.addParam("repayday", bankInfo.repayday);
				request.addParam("validityday", bankInfo.validityday);
				
			}
			
					
		}
		// These three are added for every operateType. For example, operateType 1 with a blank id
		// sends bankcode, banknumber, openprovince, opencity, banktype, starttime and endtime.
		request.addParam("banktype", bankInfo.banktype);
		request.addParam("starttime", bankInfo.starttime);
		request.addParam("endtime", bankInfo.endtime);
		// captcha travels under the key captype and is added only when non-blank, whereas
		// sendBankVerification always adds captype.
		if(TextUtils2.isNotBlank(captcha)){
			request.addParam("captype", captcha);
		}
		request.send();
	}

	@Override
	public void sendBankVerification(String bankNumber, int bankType,String capType) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {

					@Override
					public void onResponse(Object tag, ResponseEvent event,
							DynaCommonResult response) {
						if(ResponseEvent.isFinish(event)){
							if(ResponseEvent.SUCCESS == event){
								sendMessage(805306371, response);
							}else {
								sendEmptyMessage(805306372);
							}
						}
						
					}
		});
		request.setUrl(ApiUrls.getInstance().getBankInfoUrl());
		request.addParam("banknumber",bankNumber);
		request.addParam("banktype",bankType);
		request.addParam("captype",capType);
		request.send();
	}

	@Override
	public void removeBank(String bankID) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {

					@Override
					public void onResponse(Object tag, ResponseEvent event,
							DynaCommonResult response) {
						if(ResponseEvent.isFinish(event)){
							if(ResponseEvent.SUCCESS == event){
								sendMessage(805306375, response);
							}else {
								sendEmptyMessage(805306376);
							}
						}
						
					}
		});
		request.setUrl(ApiUrls.getInstance().deleteBankUrl());
		request.addParam("bankid",bankID);
		request.send();
		
	}

}
