package com.evsania.hcreditlow.home;

import com.evsania.hcreditlow.api.device.data.ApiRequestParams;
import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * Home and credit-flow requests. Every reply is posted through MessageDispatcher.
 */
public interface HomeView extends Messenger {

    /**
     * 查询首页状态. source 1 (MainActivity) replies 1610612739 (HomeStatusInfo) / 1610612740;
     * source 0 (login, error page) replies 1610612767 (HomeStatusInfo, null when the server
     * refused) / 1610612777.
     */
    void loadHomeStatus(int source, boolean nextStep);

    /**
     * Clears the red-dot counter of a tab (position "0".."3"); no reply.
     */
    void submitIndex(String position);

    /**
     * 查询认证项列表 → 1610612743 (DynaCommonResult) / 1610612744.
     */
    void requestAuthItems();

    /**
     * Same call as requestAuthItems.
     */
    void loadBankInfo();

    /**
     * Submits ("1") or quits ("2") the supplementary information → 1610612741 / 1610612742.
     */
    void submitDeviceInfo(String submitType, String remark, ApiRequestParams deviceInfo);

    /**
     * Carrier (operator) authorisation → 1610612747 / 1610612748.
     */
    void verifyThirdAccount(String mobile, int authStatus, int type, String servicePassword, String smsCode);

    /**
     * Loads the user's bank cards → 1610612749 (DynaCommonResult, see HomeDataParser.parseBankCards)
     * / 1610612750.
     */
    void loadAgreement();

    /**
     * Loads the loan progress → 1610612751 / 1610612752.
     */
    void loadProtocol();

    /**
     * Submits the Lakala open-account request → 1610612759 / 1610612760.
     */
    void loadCreditInfo();

    /**
     * Loads the Lakala agreements → 1610612761 (QueryProtocolResult) / 1610612762.
     */
    void handleExistQueryProtocol();
}
