package com.evsania.hcreditlow.presenter.bank;

import com.evsania.hcreditlow.api.bank.data.BankInfoResult;
import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * Bank card operations. Each call returns nothing and reports its outcome through a posted
 * message.
 */
public interface BankService extends Messenger{
	
	/**
	 * 保存银行卡
	 * @param bankInfo
	 * @param captcha 验证类型，为空时不上传
	 */
	void saveBankCard(BankInfoResult bankInfo,String captcha );
	
	/**
	 * 发送验证内容
	 * @param bankNumber
	 * @param bankType
	 * @param capType
	 */
	void sendBankVerification(String bankNumber,int bankType,String capType);
	
	/**
	 * 删除银行卡
	 * @param bankID
	 */
	void removeBank(String bankID);
	
	
}
