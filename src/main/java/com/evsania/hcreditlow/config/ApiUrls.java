/*
 * Builds the server endpoint URLs the app calls. A lazily created singleton keeps five base
 * strings, all derived in the constructor from one service root. Each endpoint method appends a
 * fixed path to one base at call time, so a setter call changes every URL built afterwards from
 * that base. Endpoints are grouped by base: user-center paths, API paths, the file upload path and
 * the two device paths, while the init URL has no setter.
 */
package com.evsania.hcreditlow.config;

public class ApiUrls {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ApiUrls instance;
    private final boolean debug; // if debug mode

    public static ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }


    //请注意这里值使用了变量
    private String apiBaseUrl = "";
    /**
     * These empty initializers run before the constructor body, which then overwrites every one of
     * them. A base is therefore never empty after construction unless a setter makes it so.
     */
    private String userCenterUrl = "";
    private String fileUrl = "";
    private String initUrl = "";
    private String deviceUrl = "";

    private ApiUrls() {
        debug = false;

        // The system property hcreditlow.service, when set, replaces the service root.
        String root = System.getProperty("hcreditlow.service", "https://service.example");
        // The property is read once, when the first getInstance call builds the singleton, so
        // changing it later has no effect on these values. With root R, apiBaseUrl becomes R/api
        // and saveCardUrl then returns R/api/credit/saveCard.
        apiBaseUrl = root + "/api";
        userCenterUrl = root + "/usercenter";
        fileUrl = root + "/file";
        // initUrl is built from the root and not from userCenterUrl. So setUserCenterUrl leaves
        // getInitUrl unchanged, even though both share the /usercenter prefix.
        initUrl = root + "/usercenter/sys/init";
        deviceUrl = root + "/risk/sys/device";
    }

    /**
     * Replaces the base for every user-center endpoint, including the image-code template. The
     * value is used as given, so a trailing slash would put a double slash before each path.
     */
    public void setUserCenterUrl(String userCenterUrl) {
        this.userCenterUrl = userCenterUrl;
    }

    /**
     * Replaces the base for the credit, third-party, withdraw and repayment paths built below.
     */
    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Affects only saveBatteryInfoUrl and saveTakeDurationInfoUrl.
     */
    public void setDeviceUrl(String deviceUrl) {
        this.deviceUrl = deviceUrl;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public String getUploadUrl() {
        // concat builds a new string on each call and fileUrl itself keeps no suffix, so repeated
        // calls do not stack /upload.
        return fileUrl.concat("/upload");
    }

    //======================用户中心=======================

    public String registerByCodeUrl() {
        return userCenterUrl.concat("/sys/registerByCode");
    }


    public String sendPhoneCodeUrl() {
        return userCenterUrl.concat("/sys/sendPhoneCode");
    }

    public String checkSmsCodeUrl() {
        return userCenterUrl.concat("/sys/checkSmscode");
    }

    public String loginByPassUrl() {
        return userCenterUrl.concat("/sys/loginByPass");
    }

    public String loginByCodeUrl() {
        return userCenterUrl.concat("/sys/loginByCode");
    }

    public String refreshTokenUrl() {
        // Path strings are returned exactly as written, including their spelling and letter case,
        // so they must match the server routes character for character.
        return userCenterUrl.concat("/sys/refershToken");
    }

    public String getUserInfoUrl() {
        return userCenterUrl.concat("/sys/getUserInfo");
    }

    public String pushCallBackUrl() {
        return userCenterUrl.concat("/sys/pushCallBack");
    }

    public String logoutUrl() {
        return userCenterUrl.concat("/sys/logout");
    }


    public String findPassByCodeUrl() {
        return userCenterUrl.concat("/sys/findPassByCode");
    }

    public String modifyMobileOnStep1Url() {
        return userCenterUrl.concat("/user/mofidyModileOnStep1");
    }

    public String modifyMobileUrl() {
        return userCenterUrl.concat("/user/mofidyModile");
    }

    public String modifyPassByCodeUrl() {
        return userCenterUrl.concat("/user/mofidyPassByCode");
    }


    public String checkUpdateUrl() {
        return userCenterUrl.concat("/sys/checkUpdate");
    }

    public String suggestUrl() {
        return userCenterUrl.concat("/user/suggest");
    }

    public String updateHeadImgIdUrl() {
        return userCenterUrl.concat("/user/updateHeadimgId");
    }

    public String setCashPassUrl() {
        return userCenterUrl.concat("/user/setCashPass");
    }

    public String modifyCashPassByCodeUrl() {
        return userCenterUrl.concat("/user/mofidyCashPassByCode");
    }

    public String sysMsgListUrl() {
        return userCenterUrl.concat("/sys/msglist");
    }

    public String userMsgListUrl() {
        return userCenterUrl.concat("/user/msglist");
    }


    public String getImageCodeUrl() {
        // Unlike the other methods, this returns a String.format template. Positions 1 to 4 take
        // time, username, sign and productId in that order, and the caller must fill them before
        // the URL can be used.
        return userCenterUrl.concat("/sys/getImagecode?time=%1$s&username=%2$s&sign=%3$s&productId=%4$s");
    }

    public String checkImageCodeUrl() {
        return userCenterUrl.concat("/sys/checkImagecode");
    }

    public String updateDeviceTokenUrl() {
        return userCenterUrl.concat("/sys/updateDeviceToken");
    }

    public String getImageCodeCheckUrl() {
        return userCenterUrl.concat("/sys/getImagecodeCheck");
    }


    //======================信审=======================

    public String saveCardUrl() {
        return apiBaseUrl.concat("/credit/saveCard");
    }

    public String faceIdCardUrl() {
        return apiBaseUrl.concat("/third/face/idcard");
    }

    public String saveBankUrl() {
        return apiBaseUrl.concat("/credit/saveBank");
    }

    public String getBankInfoUrl() {
        return apiBaseUrl.concat("/third/getBankInfo");
    }

    public String deleteBankUrl() {
        return apiBaseUrl.concat("/credit/deleteBank");
    }

    public String saveAddressUrl() {
        return apiBaseUrl.concat("/credit/saveAddress");
    }

    public String saveContactUrl() {
        return apiBaseUrl.concat("/credit/saveContact");
    }

    public String saveMediaUrl() {
        return apiBaseUrl.concat("/credit/saveMedia");
    }

    public String queryMainStatusUrl() {
        return apiBaseUrl.concat("/credit/queryMainStatus");
    }

    public String queryCreditStatusUrl() {
        return apiBaseUrl.concat("/credit/queryCreditStatus");
    }

    public String submitCreditUrl() {
        return apiBaseUrl.concat("/credit/submitCredit");
    }

    public String queryMoreInfoListUrl() {
        return apiBaseUrl.concat("/credit/queryMoreinfoList");
    }

    public String submitMoreInfoUrl() {
        return apiBaseUrl.concat("/credit/submitMoreInfo");
    }

    public String saveApplyAmountUrl() {
        return apiBaseUrl.concat("/credit/saveApplyAmount");
    }

    public String clearTabNumUrl() {
        return apiBaseUrl.concat("/credit/clearTabnum");
    }

    public String operatorAuthUrl() {
        return apiBaseUrl.concat("/third/operatorAuth");
    }

    //======================贷款=======================

    public String applyWithdrawLaklaUrl() {
        return apiBaseUrl.concat("/user/applyWithdrawLakla");
    }

    public String applyWithdrawLaklaAgreementUrl() {
        return apiBaseUrl.concat("/user/applyWithdrawLaklaAgreement");
    }

    //======================公共服务=======================
    public String uploadRecordUrl() {
        return apiBaseUrl.concat("/credit/uploadRecord");
    }

    public String saveGpsUrl() {
        return apiBaseUrl.concat("/credit/saveGps");
    }

    public String saveDeviceInfoUrl() {
        return apiBaseUrl.concat("/credit/saveDeviceinfo");
    }

    public String queryBankListUrl() {
        return apiBaseUrl.concat("/credit/queryBankList");
    }

    public String queryProgressUrl() {
        return apiBaseUrl.concat("/credit/queryProgress");
    }

    /**
     * 设备信息
     *
     * @return
     */
    public String saveBatteryInfoUrl() {
        // Built on deviceUrl, not apiBaseUrl: with root R this gives
        // R/risk/sys/device/saveBatteryinfo.
        return deviceUrl.concat("/saveBatteryinfo");
    }

    public String saveTakeDurationInfoUrl() {
        return deviceUrl.concat("/saveTakeDurationinfo");
    }

    public String applyWithdrawYhUrl() {
        // The withdraw and repayment endpoints below use the /user segment under apiBaseUrl. It is
        // distinct from the /user segment under userCenterUrl used earlier.
        return apiBaseUrl.concat("/user/applyWithdrawYh");
    }

    public String applyRepaymentYhUrl() {
        return apiBaseUrl.concat("/user/applyRepaymentYh");
    }

    public String getAskInfoUrl() {
        return apiBaseUrl.concat("/user/getAskinfo");
    }

    public String submitAskInfoUrl() {
        return apiBaseUrl.concat("/user/submitAskinfo");
    }

    public String repaymentBasePageUrl() {
        return apiBaseUrl.concat("/user/repaymentBasePage");
    }

    public String repaymentBaseSubListUrl() {
        return apiBaseUrl.concat("/user/repaymentBaseSubList");
    }

    public String repaymentInfoUrl() {
        return apiBaseUrl.concat("/user/repaymentInfo");
    }

    public String tempEventReadUrl() {
        // Like every method here, this reads the current base on each call, so a URL a caller has
        // cached does not follow later setter changes.
        return apiBaseUrl.concat("/credit/tempEventReaded");
    }


}
