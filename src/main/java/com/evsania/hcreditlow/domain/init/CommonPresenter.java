/*
 * Issues the app's shared network calls, from setup and verification codes to feedback, file
 * uploads and generic forms, and turns each reply into a message. Every public method builds a
 * DynaRequest owned by this presenter, sets a URL from the ApiUrls singleton, adds named params
 * and sends it, and an anonymous ResponseListener handles the reply. Results reach receivers
 * through sendMessage and sendEmptyMessage, inherited via ContextPresenter from BaseSender. Most
 * methods post a success id carrying the DynaCommonResult and a paired failure id with no payload.
 * The class has no fields, and loadStatistics and uploadDeviceInfo also store server data through
 * HomeDataParser.
 */
package com.evsania.hcreditlow.domain.init;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.api.device.data.ApiRequestParams;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.model.DurationEvent;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;
import com.evsania.hcreditlow.utils.HomeDataParser;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CommonPresenter extends ContextPresenter implements CommonService2 {

	public CommonPresenter(Context context) {
		super(context);
	}
	
	@Override
	public void loadTemplate(String tmpId) {
		DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

			@Override
			public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
				// isFinish gates every listener here: events it does not count as finished are
				// dropped, and among finished events only SUCCESS takes the success branch, while
				// every other event takes the failure branch.
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {
						sendMessage(268435486, response);
					} else {
						sendEmptyMessage(268435487);
					}
				}
			}

		});
		request.setUrl(ApiUrls.getInstance().tempEventReadUrl());
		request.addParam("tmpid", tmpId);
		request.send();
	}
	
	/**
	 * Sends a request with no params to the URL from updateDeviceTokenUrl and reports the reply
	 * through the 268435477/268435478 pair.
	 */
	@Override
	public void loadNotices() {
		DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

			@Override
			public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {
						sendMessage(268435477, response);
					} else {
						sendEmptyMessage(268435478);
					}
				}
			}

		});
		request.setUrl(ApiUrls.getInstance().updateDeviceTokenUrl());
		request.send();
	}
	
	/**
	 * Sends a request with no params to refreshTokenUrl; nothing here stores the reply, so any
	 * handling is left to the receiver of 268435469.
	 */
	@Override
	public void loadSettings() {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					@Override
					public void onResponse(Object tag,ResponseEvent event, DynaCommonResult response) {
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								sendMessage(268435469, response);
							} else {
								sendEmptyMessage(268435470);
							}
						}
					}
				});
		request.setUrl(ApiUrls.getInstance().refreshTokenUrl());
		request.send();

	}
	
	/**
	 * type is not sent to checkUpdateUrl; it lives only in the captured listener, so it changes
	 * which id is posted but not what is requested. For example, type 1 yields 268435567 on
	 * success and an empty 268435578 on failure.
	 */
	@Override
	public void loadStatus(int type) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					@Override
					public void onResponse(Object tag,ResponseEvent event, DynaCommonResult response) {
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								// type picks the messages: 0, 1 and 2 each have their own success
								// and failure pair, and any other type posts nothing.
								if(type == 0){
									sendMessage(268435467, response);
								}else if(type == 1){
									sendMessage(268435567, response);
								}else if(type == 2){
									sendMessage(268435579, response);
								}
							} else {
								if(type == 0){
									sendEmptyMessage(268435468);
								}else if(type == 1){
									sendEmptyMessage(268435578);
								}else if(type == 2){
									sendEmptyMessage(268435580);
								}
							}
						}
					}
				});
		request.setUrl(ApiUrls.getInstance().checkUpdateUrl());
		request.send();

	}

	/**
	 * UserContext.getUser() is read when the request is built, not when the reply returns. On
	 * success the reply goes to HomeDataParser.saveSwitchConfig and no message is posted; failures
	 * are ignored.
	 */
	@Override
	public void loadStatistics(DurationEvent event) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					// Inside this listener, event is the ResponseEvent parameter, which shadows
					// the method's DurationEvent, so the duration fields can only be read outside
					// the listener.
					@Override
					public void onResponse(Object tag,ResponseEvent event, DynaCommonResult response) {
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								HomeDataParser.saveSwitchConfig(response);
							}
						}
						
					}

		});
		request.setUrl(ApiUrls.getInstance().saveTakeDurationInfoUrl());
		request.addParam("starttime", event.startTime);
		request.addParam("userid", UserContext.getUser().getAccountId());
		request.addParam("endtime", event.endTime);
		request.addParam("type", event.type);
		request.send();
	}
	
	@Override
	public void submitFeedback(String suggestion, String phone,
			String helpTypeId) {
		DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

			@Override
			public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {
						sendMessage(268435471, response);
					} else {
						sendEmptyMessage(268435472);
					}
				}
			}});
		request.setUrl(ApiUrls.getInstance().suggestUrl());
		request.addParam("suggestcontent", suggestion);
		request.addParam("contactway", phone);
		request.addParam("helptypeid", helpTypeId);
		request.send();
	}
	
	@Override
	public void reportPushId(String pushId) {
		DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

			@Override
			public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {
						sendMessage(268435482, response);
					} else {
						sendEmptyMessage(268435483);
					}
				}
			}});
		request.setUrl(ApiUrls.getInstance().pushCallBackUrl());
		request.addParam("pushId", pushId);
		request.send();
		
	}
	
	/**
	 * type is sent to the server and also selects the reply ids: 1 and 8 each have their own pair,
	 * and every other value shares the default pair.
	 */
	@Override
	public void sendVerifyCode(String phone, int type) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					@Override
					public void onResponse(Object tag,ResponseEvent event, DynaCommonResult response) {
						
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								if(type == 1){
									sendMessage(268435562, response);
								} else if(type == 8){
									sendMessage(268435564, response);
								} else {
									sendMessage(268435462, response);
								}
							} else {
								// For types 1 and 8 the failure ids are posted with the response
								// attached, not as empty messages as they are for the default
								// type.
								if(type == 1){
									sendMessage(268435563, response);
								} else if(type == 8){
									sendMessage(268435565, response);
								} else {
									sendEmptyMessage(268435463);
								}
							}
						}
					}
				});
		request.setUrl(ApiUrls.getInstance().sendPhoneCodeUrl());
		request.addParam("phone", phone);
		request.addParam("type", type);
		request.send();

	}
	
	/**
	 * Sends phone and type to the URL from getImageCodeCheckUrl. Unlike sendVerifyCode, it uses
	 * the same reply pair, 268435480/268435481, for every type.
	 */
	@Override
	public void sendVoiceCode(String phone, int type) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					@Override
					public void onResponse(Object tag,ResponseEvent event, DynaCommonResult response) {
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								sendMessage(268435480, response);
							} else {
								sendEmptyMessage(268435481);
							}
						}
					}
				});
		request.setUrl(ApiUrls.getInstance().getImageCodeCheckUrl());
		request.addParam("phone", phone);
		request.addParam("type", type);
		request.send();

	}
	
	@Override
	public void verifySmsCode(String phone, int type, String smsCode) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					@Override
					public void onResponse(Object tag,ResponseEvent event, DynaCommonResult response) {
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								sendMessage(268435475, response);
							} else {
								sendEmptyMessage(268435476);
							}
						}
					}
				});
		request.setUrl(ApiUrls.getInstance().checkSmsCodeUrl());
		request.addParam("phone", phone);
		request.addParam("type", type);
		request.addParam("smscode", smsCode);
		request.send();

	}
	
	/**
	 * param must be non-null, because its fields are read while the request is being built.
	 */
	@Override
	public void uploadDeviceInfo(String bankListTime, String creditListTime, String bankListLaklaTime, String creditListLaklaTime, 
			String areaListTime, String cashPurposeTime, String iosAppListTime, String incomeListTime, ApiRequestParams param) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					@Override
					public void onResponse(Object tag,ResponseEvent event, DynaCommonResult response) {
						
						
						// Every finished reply ends in 268435473. SUCCESS saves the response as
						// config, and any other finished event saves null first, so the id alone
						// does not tell success from failure.
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								HomeDataParser.saveConfig(response);
							} else {
								HomeDataParser.saveConfig(null);
							}
							sendEmptyMessage(268435473);
						} else {
							// ERROR and NO_NETWORK are still handled when isFinish does not report
							// them: they save null and post the same id. Other unfinished events
							// are ignored.
							if(event == ResponseEvent.ERROR || event == ResponseEvent.NO_NETWORK){
								HomeDataParser.saveConfig(null);
								sendEmptyMessage(268435473);
							}
						}
					}
				});
		request.setUrl(ApiUrls.getInstance().getInitUrl());
		// The keys are sent exactly as written, e.g. incomlistTime for incomeListTime, so changing
		// a key changes what the server receives.
		request.addParam("banklistTime", bankListTime);
		request.addParam("creditlistTime", creditListTime);
		request.addParam("banklistlaklaTime", bankListLaklaTime);
		request.addParam("creditlistlaklaTime", creditListLaklaTime);
		request.addParam("arealistTime", areaListTime);
		request.addParam("cashpurposeTime", cashPurposeTime);
		request.addParam("IosAppListTime", iosAppListTime);
		request.addParam("incomlistTime", incomeListTime);
		
		request.addParam("imsi", param.imsi);
		request.addParam("serialnumber", param.serialNumber);
		request.addParam("androidid", param.androidId);
		request.addParam("mac", param.mac);
		request.addParam("brand", param.brand);
		request.addParam("version", param.version);
		request.addParam("model", param.model);
		request.addParam("memory", param.memory);
		request.addParam("totalspace", param.totalSpace);
		request.addParam("availablespace", param.availableSpace);
		
		request.send();

	}
	
	/**
	 * A null or empty fileList returns before any request is built, so no message is posted for
	 * that call.
	 */
	@Override
	public void uploadFiles(List<File> fileList, int saveType, final int type) {
		if (fileList == null || fileList.size() <= 0)
			return;
		DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
			@Override
			public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
				// Success ids depend on type: 1, 2 and 3 each have their own, and any other value
				// (e.g. 0) gets 268435464. Failure is 268435465 for every type.
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {
						if (type == 1) {
							sendMessage(268435537, response);
						} else if (type == 2) {
							sendMessage(268435538, response);
						} else if(type == 3){
							sendMessage(268435539, response);
						} else {
							sendMessage(268435464, response);
						}
					} else {
						sendEmptyMessage(268435465);
					}
				} else if (ResponseEvent.PROGRESS == event) {
					sendMessage(268435466, response);
				}
			}

		});
		// systemId=1 goes on the URL as a query string, while the files and saveType are added as
		// params.
		request.setUrl(ApiUrls.getInstance().getUploadUrl() + "?systemId=1");
		for (int i =0; i < fileList.size(); i++) {
			request.addParam("file", fileList.get(i));
		}
		request.addParam("saveType", saveType);
		request.send();
	}

	/**
	 * The url entry sets the endpoint, and every other entry is sent as a param, with values that
	 * TextUtils2.isBlank flags replaced by the empty string. For example, {url: u, a: 1} sends a=1
	 * to u and sends nothing under url.
	 */
	@Override
	public void postForm(Map<String, String> params) {
		DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

			@Override
			public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
				if (ResponseEvent.isFinish(event)) {
					if (ResponseEvent.SUCCESS == event) {
						sendMessage(268435484, response);
					} else {
						sendEmptyMessage(268435485);
					}
				}
			}
		});
		request.setUrl(params.get("url"));
		for (Map.Entry<String,String> entry : params.entrySet()) {
			String value = entry.getValue();
			if(TextUtils2.isBlank(value)){
				value = "";
			}
			if(!entry.getKey().equals("url")){
				request.addParam(entry.getKey(), value);
			}
		}
		request.send();
	}
}
