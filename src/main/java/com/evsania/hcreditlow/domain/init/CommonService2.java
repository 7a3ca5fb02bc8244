package com.evsania.hcreditlow.domain.init;

import com.evsania.hcreditlow.api.device.data.ApiRequestParams;
import com.evsania.hcreditlow.model.DurationEvent;
import com.evsania.hcreditlow.platform.base.messaging.Messenger;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Common app requests. Results are reported through Messenger messages, not return values.
 */
public interface CommonService2 extends Messenger{

	
	/**
	 * 检查更新
	 */
	void loadStatus(int type);
	
	/**
	 * Reports a duration event; the implementation posts no result message.
	 */
	void loadStatistics(DurationEvent event);
	
	/**
	 * 反馈上报，用户吐槽
	 */
	void submitFeedback(String suggestion,String phone,String helpTypeId);
	
	void reportPushId(String pushId);
	
	/**
	 * @param phone
	 * @param type
	 */
	void sendVoiceCode(String phone, int type);
	
	/**
	 * 初始化
	 * @param bankListTime
	 * @param creditListTime
	 */
	void uploadDeviceInfo(String bankListTime, String creditListTime,
			String bankListLaklaTime, String creditListLaklaTime,
			String areaListTime, String cashPurposeTime,
			String iosAppListTime,String incomeListTime,ApiRequestParams param);
	
	/**
	 * 刷新token
	 */
	void loadSettings();
	
	/**
	 * 发送验证码
	 * @param phone
	 * @param type
	 */
	void sendVerifyCode(String phone,int type);
	
	/**
	 * 校验短信信息
	 * @param phone
	 * @param type
	 * @param smsCode
	 */
	void verifySmsCode(String phone,int type,String smsCode);
	
	/**
	 * type picks which success message is posted; saveType is passed through to the server.
	 */
	void uploadFiles(List<File> fileList, int saveType,int type);
	
	/**
	 * 表单上报
	 * @param params
	 */
	void postForm(Map<String, String> params);
	
	void loadNotices();
	
	/**
	 * 事件阅读
	 * @param tmpId
	 */
	void loadTemplate(String tmpId);
	
}
