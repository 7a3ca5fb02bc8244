package com.evsania.hcreditlow.utils;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AdvertRecord;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.dao.CashPurposeRecord;
import com.evsania.hcreditlow.dao.ForceMsg;
import com.evsania.hcreditlow.dao.HelpTypeRecord;
import com.evsania.hcreditlow.dao.IncomeTypeRecord;
import com.evsania.hcreditlow.dao.NoticeRecord;
import com.evsania.hcreditlow.dao.TabRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.OnResultListener;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.model.CreditGuideInfo;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.model.UserInfo;
import com.evsania.hcreditlow.model.VersionInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.statissdk.core.StatisApi;
import com.orm.SugarRecord;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns server replies into the app's stores: the init config (ConfigManager, the dictionary
 * tables and ConfigStore), the risk switches, the logged-in user, the version, the bank cards
 * and the home status.
 */
public class HomeDataParser {

    private static final String TAG = "HomeDataParser";

    /**
     * Init keys stored as text in ConfigManager under the same name.
     */
    private static final String[] CONFIG_KEYS = {
            "api_usercenter_url", "api_api_url", "api_file_url", "api_deviceinfo_url",
            "virtual_number_list", "show_user_invite_icon", "boc_customer_service_line",
            "idcard_username_same", "loan_product_type",
            "bank_list_time", "credit_list_time", "bank_list_lakla_time", "credit_list_lakla_time",
            "area_list_time", "cashpurpose_list_time", "ios_app_list_time", "income_list_time",
            "register_agreement_url", "rate_calculate_url", "creditline_up_url", "get_money_url",
            "myincome_url", "income_list_url", "show_user_invite_url", "helper_center_url",
            "service_on_line_url", "about_url", "disclaimer_url", "loan_agrennment_url",
            "faq_follow_weixin_url", "faq_bankcard_fail_url", "faq_bankcard_fail_add_url",
            "faq_payback_fail_url", "credit_card_list_url", "basicinfo_rule_url",
            "secrecy_agreement_url", "staging_details_url", "apply_success_url", "refuse_down_apk_url"};

    /**
     * Init keys the app reads with getInt.
     */
    private static final String[] INT_CONFIG_KEYS = {
            "is_app_auditing", "max_login_error_num", "show_user_income", "show_user_invite"};

    /**
     * Stores the init reply. A null or failed reply changes nothing, so the values of the last
     * good init stay in force. Each dictionary list present in the reply ("*_list", named like its
     * time stamp) replaces its rows; an absent list leaves them as they are.
     */
    public static void saveConfig(DynaCommonResult result) {
        if (result == null || result.retcode != 200 || result.data == null) {
            return;
        }
        ResultItem data = getItem(result.data, "data");
        if (data == null) {
            return;
        }
        for (String key : CONFIG_KEYS) {
            Object value = data.get(key);
            if (value instanceof String && !"null".equals(value)) {
                ConfigManager.put(key, value);
            }
        }
        for (String key : INT_CONFIG_KEYS) {
            if (data.get(key) != null) {
                ConfigManager.put(key, data.getInt(key));
            }
        }

        // Each bank list holds one card type of one product: debit / credit, product "1" / "2".
        saveBankList(data, "bank_list", 1, "1");
        saveBankList(data, "credit_list", 2, "1");
        saveBankList(data, "bank_list_lakla", 1, "2");
        saveBankList(data, "credit_list_lakla", 2, "2");
        if (data.get("area_list") != null) {
            List<AreaRecord> records = new ArrayList<>();
            for (ResultItem item : items(data, "area_list")) {
                records.add(new AreaRecord(item.getString("areacode"), item.getString("areaname"),
                        item.getInt("datalevel"), item.getInt("orderno"), item.getString("parentcode")));
            }
            replaceTable(AreaRecord.class, records);
        }
        if (data.get("cashpurpose_list") != null) {
            List<CashPurposeRecord> records = new ArrayList<>();
            for (ResultItem item : items(data, "cashpurpose_list")) {
                records.add(new CashPurposeRecord(item.getString("purposecode"), item.getString("purposename"),
                        item.getInt("orderno")));
            }
            replaceTable(CashPurposeRecord.class, records);
        }
        if (data.get("income_list") != null) {
            List<IncomeTypeRecord> records = new ArrayList<>();
            for (ResultItem item : items(data, "income_list")) {
                records.add(new IncomeTypeRecord(item.getInt("orderno"), item.getString("code"), item.getString("name")));
            }
            replaceTable(IncomeTypeRecord.class, records);
        }
        if (data.get("helptype_list") != null) {
            List<HelpTypeRecord> records = new ArrayList<>();
            for (ResultItem item : items(data, "helptype_list")) {
                records.add(new HelpTypeRecord(item.getString("helptypeid"), item.getInt("typecode"),
                        item.getString("typename")));
            }
            replaceTable(HelpTypeRecord.class, records);
        }
        if (data.get("advert_list") != null) {
            List<AdvertRecord> records = new ArrayList<>();
            for (ResultItem item : items(data, "advert_list")) {
                AdvertRecord record = new AdvertRecord(item.getInt("adverttype"), item.getString("adverturl"),
                        item.getString("content"), item.getString("opencontent"), item.getInt("openmode"),
                        item.getInt("priority"), item.getString("publishtime"), item.getInt("appPlace"),
                        item.getInt("isLogin"));
                record.position = item.getInt("position");
                records.add(record);
            }
            replaceTable(AdvertRecord.class, records);
        }
        if (data.get("notice_list") != null) {
            List<NoticeRecord> records = new ArrayList<>();
            for (ResultItem item : items(data, "notice_list")) {
                records.add(new NoticeRecord(item.getString("url"), item.getString("summary"), item.getInt("type")));
            }
            replaceTable(NoticeRecord.class, records);
        }
        if (data.get("tab_list") != null) {
            List<TabRecord> records = new ArrayList<>();
            for (ResultItem item : items(data, "tab_list")) {
                records.add(new TabRecord(item.getInt("position"), item.getString("icon_select"),
                        item.getString("icon_unselect"), item.getString("name")));
            }
            replaceTable(TabRecord.class, records);
        }
        if (data.get("forcemsg_list") != null) {
            List<ForceMsg> records = new ArrayList<>();
            for (ResultItem item : items(data, "forcemsg_list")) {
                records.add(new ForceMsg(item.getString("content"), item.getInt("promptrate"), item.getString("title")));
            }
            replaceTable(ForceMsg.class, records);
        }

        VersionInfo versionInfo = parseVersionInfo(getItem(data, "version"));
        if (versionInfo != null) {
            ConfigStore.getInstance().put("UPDATE_VERSION_INFO", versionInfo);
        }
        String statisUrl = data.getString("statis_upload_url");
        if (TextUtils2.isNotBlank(statisUrl)) {
            StatisApi.configure(statisUrl, data.getInt("statis_batch_size"));
        }
    }

    /**
     * The risk switches from the duration reply; an absent key keeps its current value.
     */
    public static void saveSwitchConfig(DynaCommonResult result) {
        if (result == null || result.retcode != 200 || result.data == null) {
            return;
        }
        ResultItem data = getItem(result.data, "data");
        if (data == null) {
            return;
        }
        if (data.get("batteryUpload") != null) {
            AppSettings.pageSize = data.getInt("batteryUpload");
        }
        if (data.get("durationUpload") != null) {
            AppSettings.maxItems = data.getInt("durationUpload");
        }
        if (data.get("batteryInterval") != null) {
            AppSettings.timeoutSeconds = data.getLong("batteryInterval");
        }
    }

    /**
     * Builds the user of a login or register reply and makes it the current user.
     */
    public static void saveUserInfo(DynaCommonResult result) {
        if (result == null || result.data == null) {
            return;
        }
        ResultItem user = getItem(result.data, "data");
        if (user == null) {
            return;
        }
        UserInfo userInfo = new UserInfo.Builder()
                .setToken2(user.getString("token"))
                .setTokenExpire2(user.getLong("tokenExpire"))
                .setId2(user.getString("id"))
                .setAccountId2(user.getString("accountId"))
                .setCity2(user.getString("city"))
                .setCreatetime2(user.getString("createtime"))
                .setIdcard2(user.getString("idcard"))
                .setUsername2(user.getString("username"))
                .setNickname2(user.getString("nickname"))
                .setRealname2(user.getString("realname"))
                .setMobile2(user.getString("mobile"))
                .setRemark2(user.getString("remark"))
                .setHeadimgId2(user.getString("headimgId"))
                .setHeadimgUrl2(user.getString("headimgUrl"))
                .setHeadimgThumbnailUrl2(user.getString("headimgThumbnailUrl"))
                .setVideoId2(user.getString("videoId"))
                .setCarriercode2(user.getString("carriercode"))
                .setZmxyAuthUrl2(user.getString("zmxyAuthUrl"))
                .setSex2(user.getInt("sex"))
                .setStatus2(user.getInt("status"))
                .setUsertype2(user.getInt("usertype"))
                .setPasswordflag2(user.getInt("passwordflag"))
                .setCashpassflag2(user.getInt("cashpassflag"))
                .setMessagecount2(user.getInt("messagecount"))
                .setTotalincome2(user.getDouble("totalincome"))
                .setInvitedcount2(user.getInt("invitedcount"))
                .setChangephoneflag2(user.getInt("changephoneflag"))
                .build();
        userInfo.setUpdatetime(user.getString("updatetime"));
        UserContext.setUser(userInfo);
    }

    /**
     * The version object of a checkUpdate reply (its "data"), or null when there is none, which
     * means the app is up to date.
     */
    public static VersionInfo parseVersionInfo(ResultItem data) {
        if (data == null || TextUtils2.isBlank(data.getString("versionno"))) {
            return null;
        }
        return new VersionInfo(data.getString("versionno"), data.getString("versionname"),
                data.getString("downloadUrl"), data.getString("updateDesc"), data.getInt("force"),
                data.getInt("deviceType"), data.getInt("promptRate"), data.getString("updatetime"));
    }

    /**
     * The cards of a queryBankList reply (the whole reply item), keyed by banktype: 1 debit,
     * 2 credit. Both keys are always present.
     */
    public static Map<Integer, ArrayList<BankInfo>> parseBankCards(ResultItem result) {
        Map<Integer, ArrayList<BankInfo>> cards = new HashMap<>();
        cards.put(1, new ArrayList<BankInfo>());
        cards.put(2, new ArrayList<BankInfo>());
        if (result != null) {
            for (ResultItem item : items(result, "data")) {
                BankInfo info = new BankInfo();
                fillFields(info, item);
                ArrayList<BankInfo> list = cards.get(info.banktype);
                if (list != null) {
                    list.add(info);
                }
            }
        }
        return cards;
    }

    /**
     * The home status of a queryMainStatus reply's "data"; its keys are HomeStatusInfo's field
     * names, nested sections included.
     */
    public static HomeStatusInfo parseHomeStatus(ResultItem data) {
        if (data == null) {
            return null;
        }
        HomeStatusInfo info = new HomeStatusInfo();
        fillFields(info, data);
        return info;
    }

    /**
     * Fills the area table when it is empty: asks init again with no area time stamp, so the
     * reply carries the whole area list. Reports whether the table now holds rows.
     */
    public static void loadAreaData(final OnResultListener listener) {
        DynaRequest request = new DynaRequest(null, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        saveConfig(result);
                    }
                    listener.onResult(SugarRecord.count(AreaRecord.class) > 0);
                } else if (ProtocolType.ResponseEvent.NO_NETWORK == event) {
                    listener.onResult(false);
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().getInitUrl());
        request.addParam("arealistTime", "");
        request.send();
    }

    /**
     * The credit-guide articles of the review shell; they ship with the app.
     */
    public static List<CreditGuideInfo> loadCreditGuideList() {
        String[][] articles = {
                {"什么是个人信用报告", "个人信用报告记录了您的身份信息、信贷交易、公共记录和查询记录。"
                        + "贷款、信用卡的借还情况都会写进报告，金融机构审批时会参考它。"
                        + "您可以每年在征信中心免费查询本人的信用报告，核对信息是否准确。"},
                {"如何保持良好的信用记录", "按时足额还款是最重要的一条；"
                        + "信用卡不要长期刷满额度，尽量保持较低的使用率；"
                        + "不要在短时间内频繁申请贷款或信用卡，每次申请都会留下查询记录；"
                        + "手机号、住址等信息变更后及时通知发卡机构，以免错过还款提醒。"},
                {"逾期会带来哪些影响", "逾期后除了要支付罚息和滞纳金，逾期记录还会写进信用报告，"
                        + "不良记录自结清之日起保留五年。记录会影响今后申请房贷、车贷和信用卡。"
                        + "如果一时无法还款，应尽早与机构沟通协商。"},
                {"合理规划每月的还款", "借款前先算清每月收入与固定支出，"
                        + "建议每月还款总额不超过收入的一半；选择合适的分期期数，"
                        + "期数越长每期压力越小，但总费用可能更高。设置还款提醒，避免因遗忘而逾期。"}};
        List<CreditGuideInfo> guides = new ArrayList<>();
        for (String[] article : articles) {
            CreditGuideInfo guide = new CreditGuideInfo();
            guide.setTitle(article[0]);
            guide.setContent(article[1]);
            guides.add(guide);
        }
        return guides;
    }

    private static ResultItem getItem(ResultItem parent, String key) {
        Object value = parent.get(key);
        return value instanceof ResultItem ? (ResultItem) value : null;
    }

    private static List<ResultItem> items(ResultItem parent, String key) {
        List<ResultItem> list = parent.getItems(key);
        return list == null ? new ArrayList<ResultItem>() : list;
    }

    private static void saveBankList(ResultItem data, String key, int bankType, String productType) {
        if (data.get(key) == null) {
            return;
        }
        BankRecord.deleteAll(BankRecord.class, "banktype = ? and loanproducttype = ?", String.valueOf(bankType), productType);
        List<BankRecord> records = new ArrayList<>();
        for (ResultItem item : items(data, key)) {
            records.add(new BankRecord(item.getString("bankcode"), item.getString("bankname"), item.getInt("orderno"),
                    bankType, item.getString("icon"), item.getString("background"), item.getInt("commonflag"), productType));
        }
        if (!records.isEmpty()) {
            SugarRecord.saveInTx(records);
        }
    }

    private static <T> void replaceTable(Class<T> table, List<T> records) {
        SugarRecord.deleteAll(table);
        if (!records.isEmpty()) {
            SugarRecord.saveInTx(records);
        }
    }

    /**
     * Copies the reply's values into the object's fields of the same name (the reply's keys are
     * case-blind): text, int, long, double, boolean, nested objects and lists of objects. A key
     * that is absent or JSON null keeps the field's default.
     */
    private static void fillFields(Object target, ResultItem item) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
                    continue;
                }
                String name = field.getName();
                Object value = item.get(name);
                if (value == null || "null".equals(value)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class) {
                        field.set(target, item.getString(name));
                    } else if (fieldType == int.class) {
                        field.setInt(target, item.getInt(name));
                    } else if (fieldType == long.class) {
                        field.setLong(target, item.getLong(name));
                    } else if (fieldType == double.class) {
                        field.setDouble(target, item.getDouble(name));
                    } else if (fieldType == boolean.class) {
                        field.setBoolean(target, item.getBoolean(name));
                    } else if (fieldType == List.class) {
                        Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType())
                                .getActualTypeArguments()[0];
                        List<Object> list = new ArrayList<>();
                        for (ResultItem child : items(item, name)) {
                            Object element = elementType.getDeclaredConstructor().newInstance();
                            fillFields(element, child);
                            list.add(element);
                        }
                        field.set(target, list);
                    } else if (value instanceof ResultItem) {
                        Object child = fieldType.getDeclaredConstructor().newInstance();
                        fillFields(child, (ResultItem) value);
                        field.set(target, child);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "field " + name + ": " + e);
                }
            }
        }
    }
}
