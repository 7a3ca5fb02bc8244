package com.evsania.hcreditlow.home;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.api.credit.QueryProtocolRequest;
import com.evsania.hcreditlow.api.credit.data.QueryProtocolResult;
import com.evsania.hcreditlow.api.device.data.ApiRequestParams;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.OperationsAdRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.HomeDataParser;

import org.json.JSONObject;

/**
 * Each method sends one request. A finished success posts a message carrying the response, and a
 * finished failure posts an empty one.
 */
public class HomePresenter extends ContextPresenter implements HomeView {

    private static final String[] TAB_COUNTERS = {"tabTopNum", "tabRichNum", "tabAmountNum", "tabMyNum"};

    public HomePresenter(Context context) {
        super(context);
    }

    @Override
    public void loadHomeStatus(final int source, boolean nextStep) {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    HomeStatusInfo statusInfo = null;
                    if (ResponseEvent.SUCCESS == event && response.retcode == 200) {
                        statusInfo = saveHomeStatus(response);
                    }
                    if (source == 1) {
                        if (statusInfo != null) {
                            sendMessage(1610612739, statusInfo);
                        } else {
                            sendEmptyMessage(1610612740);
                        }
                    } else {
                        if (ResponseEvent.SUCCESS == event) {
                            sendMessage(1610612767, statusInfo);
                        } else {
                            sendEmptyMessage(1610612777);
                        }
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().queryMainStatusUrl());
        request.addParam("nextStep", nextStep ? 1 : 0);
        request.send();
    }

    /**
     * Parses the status and writes what the home screens read besides it: the display flags, the
     * H5 home URL, the tab red dots, the user's operations ad, the raw JSON for the H5 bridge and
     * the offline copy HomeStatusInfo.dat.
     */
    private HomeStatusInfo saveHomeStatus(DynaCommonResult response) {
        Object dataObj = response.data == null ? null : response.data.get("data");
        if (!(dataObj instanceof ResultItem)) {
            return null;
        }
        ResultItem data = (ResultItem) dataObj;
        HomeStatusInfo statusInfo = HomeDataParser.parseHomeStatus(data);

        ConfigStore store = ConfigStore.getInstance();
        ConfigManager.put("is_show_withdraw_fail", statusInfo.withDrawal != null && statusInfo.withDrawal.showWithdrawFail);
        store.put("is_show_repayment_all_success_fragmnet", statusInfo.withDrawal != null && statusInfo.withDrawal.showRepaymentAllSuccess);
        store.put("is_show_apply_drawings_fragment", statusInfo.repayment != null && statusInfo.repayment.showSuccess);
        ConfigManager.put("is_show_overdue_success_can_repay_current_fragmnet", statusInfo.repayment != null && statusInfo.repayment.showOverdueOneSuccess);
        store.put("IS_LKL_HOME_PASS_NATIVE", statusInfo.loanProductInfo != null ? statusInfo.loanProductInfo.getIsNative() : 0);
        store.put("homeUrl", data.getString("homeUrl"));
        for (String counter : TAB_COUNTERS) {
            if (data.get(counter) != null) {
                store.put(counter, data.getInt(counter));
            }
        }

        Object ad = data.get("operationsAd");
        if (ad instanceof ResultItem && UserContext.isLoggedIn()) {
            ResultItem adItem = (ResultItem) ad;
            String accountId = UserContext.getUser().getAccountId();
            OperationsAdRecord.deleteAll(OperationsAdRecord.class, "userId = ?", accountId);
            OperationsAdRecord.save(new OperationsAdRecord(accountId, adItem.getString("operationsAdId"),
                    adItem.getString("url"), adItem.getInt("promptrate"), adItem.getInt("times")));
        }

        try {
            JSONObject json = new JSONObject(response.getJsonString()).optJSONObject("data");
            if (json != null) {
                store.put("HOME_STATUS_DATA", json.toString());
            }
        } catch (Exception e) {
            Logger.error(className, "home data json: " + e);
        }
        AppUiHelper.writeObjectToFile(context, "HomeStatusInfo.dat", statusInfo);
        return statusInfo;
    }

    @Override
    public void submitIndex(String position) {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                // The counter was already cleared locally; the reply is not needed.
            }
        });
        request.setUrl(ApiUrls.getInstance().clearTabNumUrl());
        request.addParam("position", position);
        request.send();
    }

    @Override
    public void requestAuthItems() {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1610612743, response);
                    } else {
                        sendEmptyMessage(1610612744);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().queryMoreInfoListUrl());
        request.send();
    }

    @Override
    public void loadBankInfo() {
        requestAuthItems();
    }

    @Override
    public void submitDeviceInfo(String submitType, String remark, ApiRequestParams param) {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1610612741, response);
                    } else {
                        sendEmptyMessage(1610612742);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().submitMoreInfoUrl());
        request.addParam("submitType", submitType);
        if (remark != null) {
            request.addParam("remark", remark);
        }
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

    @Override
    public void verifyThirdAccount(String mobile, int authStatus, int type, String servicePassword, String smsCode) {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1610612747, response);
                    } else {
                        sendEmptyMessage(1610612748);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().operatorAuthUrl());
        request.addParam("mobile", mobile);
        request.addParam("authstatus", authStatus);
        request.addParam("type", type);
        request.addParam("servicePwd", servicePassword);
        request.addParam("smsCode", smsCode);
        request.send();
    }

    @Override
    public void loadAgreement() {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1610612749, response);
                    } else {
                        sendEmptyMessage(1610612750);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().queryBankListUrl());
        request.send();
    }

    @Override
    public void loadProtocol() {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1610612751, response);
                    } else {
                        sendEmptyMessage(1610612752);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().queryProgressUrl());
        request.send();
    }

    @Override
    public void loadCreditInfo() {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1610612759, response);
                    } else {
                        sendEmptyMessage(1610612760);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().applyWithdrawLaklaUrl());
        request.send();
    }

    @Override
    public void handleExistQueryProtocol() {
        QueryProtocolRequest request = new QueryProtocolRequest(this, new ResponseListener<QueryProtocolResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, QueryProtocolResult result) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1610612761, result);
                    } else {
                        sendEmptyMessage(1610612762);
                    }
                }
            }
        });
        request.send();
    }
}
