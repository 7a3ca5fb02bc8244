/*
 * Bridges a WebView page and native screens: the page issues actions as URLs whose host names the
 * action, handleUrl dispatches on that host, and answers travel back as injected
 * javascript:sendData calls built by sendDataToJs. Many actions start asynchronous service calls,
 * so the handler keeps state between calls: callbackNames maps each action to the page function
 * that should receive its answer, and fields such as selectedBank and the withdrawal inputs hold
 * what a later reply needs. The owner must forward service replies to handleMessage and activity
 * results to onActivityResult, where codes are matched and turned into dialogs, toasts, navigation
 * or page callbacks. Withdrawal runs in a fixed order: withdrawMoney stores inputs and verifies
 * the SMS code, a successful verification runs requestWithdraw, and the loan reply decides whether
 * the activity closes.
 */
package com.evsania.hcreditlow.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.FullScreenTransWebView;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.activity.RegisterActivity;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.fragment.home.Drawings4LklFragment;
import com.evsania.hcreditlow.activity.fragment.home.UnapprovedFragment;
import com.evsania.hcreditlow.activity.fragment.tab.HomeWebFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LimitFragment;
import com.evsania.hcreditlow.activity.fragment.tab.OpenBoxFragment;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.presenter.account.LoanContract;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.NavigationHelper;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.model.VersionInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.util.ToastUtil;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.BankListDialog;
import com.evsania.hcreditlow.view.LoadingDialog;
import com.evsania.hcreditlow.view.SavePictureDialog;
import com.evsania.hcreditlow.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one host Activity plus an optional Fragment, WebView and title view; the Fragment is
 * consulted only when the Activity is a MainActivity, and a null webView turns sendDataToJs into
 * logging only.
 */
public class WebUrlHandler {
    private Activity activity;
    private CommonService2 apiPresenter;
    private final String logTag = getClass().getSimpleName();
    private WebView webView;
    private LoadingDialog loadingDialog;
    private ProgressDialog versionCheckDialog;
    /**
     * True from checkVersion until a version reply arrives; handleMessage ignores the version
     * result codes while it is false, so such replies triggered elsewhere show nothing here.
     */
    private boolean checkingVersion;
    private HomeView bankCardPresenter;
    private ArrayList<BankInfo> bankList;
    private TextView titleView;
    /**
     * Card the page last received through sendBankInfo; requestWithdraw sends its id, and
     * handleBankList keeps it only if a refreshed list still contains the same id.
     */
    private BankInfo selectedBank;
    /**
     * Created on the first showCardSelector call and reused afterwards, so its listener is
     * attached only once.
     */
    private BankListDialog cardSelectPopup;
    /**
     * -1 means unset; the login action forwards any other value to the login or register screen
     * under the key jumpFrom.
     */
    private int jumpFrom = -1;
    private LoanContract withdrawPresenter;
    /**
     * Maps an action name such as sendCode or requestData to the page function named in that
     * action's callbackname parameter, so an asynchronous reply can be routed to it later; a newer
     * request of the same action replaces the earlier name.
     */
    private Map<String, String> callbackNames;
    /**
     * borrowMoney through purposeCode are filled by the withdrawMoney action and read later by
     * requestWithdraw once the SMS check succeeds, so they must survive between the two calls.
     */
    private int borrowMoney;
    private String periods;
    private String smsCode;
    private String email;
    private String purposeCode;
    private Fragment fragment;
    /**
     * Set when a bank-card query succeeds and cleared on its failure; addCreditCard opens the add
     * screen only while it is true and otherwise just reloads the cards.
     */
    private boolean bankCardsQueried = false;
    /**
     * When true, a successful withdrawal leaves the host activity open instead of finishing it.
     */
    private boolean keepOpenOnSuccess=false;

    /**
     * Leaves keepOpenOnSuccess false; bankList and callbackNames must exist before any action
     * runs, because the handlers use them without null checks.
     */
    public WebUrlHandler(Activity context, Fragment fragment, WebView webView, TextView titleView) {
        activity = context;
        this.webView = webView;
        this.titleView = titleView;
        this.fragment = fragment;
        bankList = new ArrayList<BankInfo>();
        callbackNames = new HashMap<String, String>();
        // Service lookups happen once here; every later request reuses these three instances.
        initPresenters();

    }

    /**
     * Same setup as the four-argument constructor, plus the flag that keeps the activity open
     * after a successful withdrawal.
     */
    public WebUrlHandler(Activity context, Fragment fragment, WebView webView, TextView titleView, boolean keepOpenOnSuccess) {
        activity = context;
        this.webView = webView;
        this.titleView = titleView;
        this.fragment = fragment;
        this.keepOpenOnSuccess=keepOpenOnSuccess;
        bankList = new ArrayList<BankInfo>();
        callbackNames = new HashMap<String, String>();
        initPresenters();

    }
    /**
     * No fragment and no title view, so openItem and setTitle leave any title unchanged and
     * MainActivity fragment callbacks are skipped.
     */
    public WebUrlHandler(Activity context, WebView webView) {
        this(context, null, webView, null);
    }

    /**
     * No fragment, so in a MainActivity host the loading, error and refresh actions reach no
     * fragment.
     */
    public WebUrlHandler(Activity context, WebView webView, TextView titleView) {
        this(context, null, webView, titleView);
    }

    /**
     * Returns the decoded value of the first query parameter, whatever its name, by cutting the
     * raw encoded query between the first '=' and the first '&'. For example the query
     * url=p%3Fx%3D1&title=T yields p%3Fx%3D1, decoded to p?x=1. Because the cut works on the
     * encoded form, an embedded address containing its own '&' must be percent-encoded or it is
     * truncated there.
     */
    private String parseQueryValue(Uri uri1) {
        String query = uri1.getEncodedQuery();
        int pos = query.indexOf("=") + 1;
        if (pos == -1) {
            pos = 0;
        }
        int end = query.indexOf("&");
        if (end == -1) {
            end = query.length();
        }
        String json = query.substring(pos, end);
        String result = Uri.decode(json);
        return result;
    }

    /**
     * Makes the given card the current selection and pushes its name, masked number and logo to
     * the page as JSON; a null card changes nothing.
     */
    private void sendBankInfo(final BankInfo selectCardInfo) {
        if (null != selectCardInfo) {
            selectedBank = selectCardInfo;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bankName", selectCardInfo.bankname);
                // Only the masked form of the card number is sent to the page.
                jsonObject.put("bankNumber", BankCardUtils.maskBankNumber(selectCardInfo.banknumber));
                jsonObject.put("bankLogo", selectCardInfo.bankLogo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Falls back to the pushData function when selectCreditCard has not registered a name
            // yet, so an automatic selection after a list refresh still reaches the page.
            String caName = callbackNames.get("selectCreditCard");
            if (TextUtils2.isBlank(caName)) {
                caName = "pushData";
            }
            sendDataToJs(jsonObject.toString(), caName);
        }
    }

    /**
     * force equal to 1 picks the mandatory update dialog; any other value shows the optional one.
     */
    private void showVersionUpdate(VersionInfo versionInfo) {
        if (versionInfo.force == 1) {
            AppUiHelper.showUpdateDialog(activity, versionInfo, false);
        } else {
            AppUiHelper.showOptionalUpdateDialog(activity, versionInfo);
        }
    }

    /**
     * Single-button dialog built from the openDailog parameters; back dismisses it as well as its
     * button.
     */
    private void showAlertDialog(String message, String title, String okTile) {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setOkButton(okTile, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The title becomes the save button text, message the success text and hint the failure text
     * of SavePictureDialog, which also receives the image address.
     */
    private void showInfoDialog(String url, String title, String message, String hint) {
        SavePictureDialog savePictureDialog = new SavePictureDialog(activity, url);
        savePictureDialog.setSaveText(title);
        savePictureDialog.setSuccessMessage(message);
        savePictureDialog.setFailMessage(hint);
        savePictureDialog.show();
    }

    /**
     * The SDK is initialised on every call, before the dialog is built; allwayChoose is true only
     * for the shareMore action and false for share.
     */
    private void shareContent(String message, String title, String url, String imgUrl, boolean allwayChoose) {
        ShareSDK.initSDK(activity);
        ShareDialog shareDialog = new ShareDialog(activity, message, title, url, imgUrl, allwayChoose);
        shareDialog.show();
        Logger.info(logTag, url);
    }

    /**
     * Replaces bankList with the cards under key 2 of the parsed map; a null map or an empty list
     * leaves the current list and selection alone. If the previous selection is missing from the
     * new list, the first card is selected and pushed to the page. For example, with selectedBank
     * id 7 and new ids 3 and 5, card 3 becomes the selection; with nothing selected yet, the first
     * card is pushed.
     */
    private void handleBankList(Map<Integer, ArrayList<BankInfo>> map) {
        if (map != null) {
            ArrayList<BankInfo> bankinfo = map.get(2);
            if (!CollectionUtils.isEmpty(bankinfo)) {
                // The list object is refilled in place rather than replaced, so the reference
                // handed to the card popup when it was built stays the same object.
                bankList.clear();
                bankList.addAll(bankinfo);
                boolean containsSelBank = containsSelectedBank(bankinfo);
                if (!containsSelBank) {
                    sendBankInfo(bankList.get(0));
                }
            }
        }
    }

    //=================== 检查新版本 =======================
    private void checkVersion(boolean showProgressDialog) {
        // Set before the request so handleMessage accepts the reply; a progress dialog is created
        // only if none is open.
        checkingVersion = true;
        if (showProgressDialog && versionCheckDialog == null) {
            versionCheckDialog = new ProgressDialog(activity);
            versionCheckDialog.setMessage(activity.getString(R.string.base_dialog_text_check_version));
            versionCheckDialog.show();
        }
        // handleMessage treats codes 268435579 and 268435580 as the reply to this call.
        apiPresenter.loadStatus(2);
    }
    //=================== 检查新版本 =======================

    private boolean containsSelectedBank(ArrayList<BankInfo> bankinfo) {
        // Matches by id with equals, so a card stays selected across refreshes even if its other
        // fields changed; with no selection it returns false for every list.
        boolean containsSelBank = false;
        for (BankInfo info : bankinfo) {
            if (selectedBank != null && info.id.equals(selectedBank.id)) {
                containsSelBank = true;
                break;
            }
        }
        return containsSelBank;
    }

    /**
     * A missing or blank value, or true in any letter case, gives true; any other text, including
     * false or 0, gives false. openWin relies on this so that omitting open_inner opens the page
     * inside the app.
     */
    private boolean isNotFalse(String param) {
        if (!TextUtils2.isNotBlank(param)) return true;
        if (param.equalsIgnoreCase("true")) return true;
        return false;
    }

    /**
     * Creates and shows a dialog only when none exists, so while one is up a later call keeps the
     * first title; a blank message falls back to the default loading text.
     */
    private void showLoading(String message) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (TextUtils2.isNotBlank(message)) {
                loadingDialog.setTitle(message);
            } else {
                loadingDialog.setTitle(R.string.base_dialog_text_loading);
            }
            loadingDialog.show();
        }
    }

    /**
     * Second withdrawal step, run from handleMessage after the SMS code check succeeds, using the
     * inputs withdrawMoney stored. A missing card ends the flow with a toast and closes the
     * loading dialog. The request is sent only when the WITHDRAWAL_BANKID value in ConfigStore is
     * non-blank, and a null purpose code goes out as an empty string. The reply arrives as code
     * 1048577 or 1048578.
     */
    private void requestWithdraw() {
        String withdrawalBank = ConfigStore.getInstance().getString("WITHDRAWAL_BANKID");
        if (selectedBank == null) {
            dismissLoading();
            ToastUtil.showToast(activity, activity.getString(R.string.replace_credit_null_tip));
            return;
        }
        if (TextUtils2.isNotBlank(withdrawalBank)) {
            if (purposeCode == null) {
                purposeCode = "";
            }
            withdrawPresenter.submitLoanApply(borrowMoney, null, purposeCode, smsCode, String.valueOf(periods), selectedBank.id,withdrawalBank , ConfigManager.getString("loan_product_type"),email);
        }
    }

    private void requestSmsCode() {
        sendSmsCode();
    }

    /**
     * Requests a code for the stored user's mobile with type 9, the same type withdrawMoney later
     * verifies against; the reply arrives as code 268435462 or 268435463.
     */
    private void sendSmsCode() {
        String mobile = UserContext.getUser().getMobile();
        showLoading(activity.getString(R.string.base_dialog_text_request));
        apiPresenter.sendVerifyCode(mobile, 9);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent and starting a null intent
     * fails with an exception, so the catch is what shows the install prompt.
     */
    private void openWeChat() {
        try {
            Intent it = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            activity.startActivity(it);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showToast(activity,activity.getString(R.string.install_wechat_first));
        }
    }

    /**
     * Routes to login, with from set to 4, when a successful registration flag is stored, and to
     * registration otherwise.
     */
    private void openRegister() {
        boolean isRegistered = ConfigManager.getBoolean("key_register_success");
        if (isRegistered) {
            Bundle b = new Bundle();
            b.putInt("from", 4);
            AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, b, false);
        } else {
            AppUiHelper.startActivityWithBundle(activity, RegisterActivity.class, null, false);
        }
    }

    /**
     * The reference is dropped only when the dialog was showing, which lets showLoading build a
     * fresh one on its next call.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initPresenters() {
        apiPresenter = ServiceRegistry.getService(CommonService2.class);
        bankCardPresenter = ServiceRegistry.getService(HomeView.class);
        withdrawPresenter = ServiceRegistry.getService(LoanContract.class);
    }

    /**
     * Pushes the current card from BankCardUtils to the function stored by modifyBankCard; nothing
     * is sent when there is no current card or no stored name. onActivityResult calls it after
     * request 101 reports success.
     */
    private void sendCurrentBankCard() {
        BankUserRrecord userRrecord = BankCardUtils.getCurrentBankCard();
        if(userRrecord==null) return;
        String bankName = userRrecord.bankName;
        String bankNo = userRrecord.bankNumber;
        String bankLogo = userRrecord.bankLogo;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bankName", bankName);
            jsonObject.put("bankNumber", BankCardUtils.maskBankNumber(bankNo));
            jsonObject.put("bankLogo", bankLogo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendDataToJs(jsonObject.toString(), callbackNames.get("modifyBankCard"));
    }

    /**
     * Builds the bottom popup over bankList on first use and dims the whole window to 0.7 opacity
     * before showing it; choosing a card pushes it through sendBankInfo.
     */
    private void showCardSelector() {
        if (cardSelectPopup == null) {
            cardSelectPopup = new BankListDialog(activity, bankList);
            cardSelectPopup.setOnBankListListener(new BankListDialog.OnBankListListener() {
                @Override
                public void onAddBankClick() {
                    // Five cards is the cap: at 5 or more the add request is refused with a toast
                    // instead of opening the security screen.
                    if (bankList.size() >= 5) {
                        ToastUtil.showToast(activity, activity.getString(R.string.replace_credit_full_tip));
                    } else {
                        NavigationHelper.openSecurity(activity);
                    }
                }

                @Override
                public void onBankItemSelected(BankInfo bankInfo) {
                    sendBankInfo(bankInfo);
                }
            });
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        cardSelectPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


    }

    /**
     * Blocking dialog: back and outside touches are disabled, so its single button is the only
     * exit; it broadcasts home update 3 and finishes the activity.
     */
    private void showWithdrawFailed() {
        //1120006 累积额度有变化，提示重新获取授信和重新申请借款
        final AffirmDialog d = new AffirmDialog(activity);
        d.setMessage("提现失败，系统检查您的额度已发生变化，请重试。");
        d.setMessageGravity(Gravity.LEFT);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.setOkButton("获取额度", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
                activity.finish();
            }
        });
        d.show();

    }

    /**
     * User data is cleared as soon as this runs, before the user picks a button, so even the
     * dismiss-only button leaves it cleared. The button set through setCancelButton is the one
     * that broadcasts value 7 and finishes; the one set through setOkButton only dismisses.
     */
    private void showReapplyDialog() {
        AppUiHelper.clearUserData();
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessage("提现失败，你已经太久没有使用有还呗了，请重新提交开户申请。");
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelButton("立即开户", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUiHelper.sendHomeUpdateBroadcast(activity, 7);
                activity.finish();
            }
        });
        dialog.setOkButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Starts a bank-card query; handleMessage receives the result as code 1610612749 or
     * 1610612750.
     */
    public void refreshBankCards() {
        bankCardPresenter.loadAgreement();
    }

    public void setJumpFrom(int jumpFrom) {
        this.jumpFrom = jumpFrom;
    }

    /**
     * Acts only on RESULT_OK with a non-null intent whose isSuccess extra is true: request 101
     * pushes the current card to the page, 100 finishes the activity and 102 reloads the bank
     * cards; every other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isUpdated = data.getBooleanExtra("isSuccess", false);
                if (isUpdated) {
                    sendCurrentBankCard();
                }
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    activity.finish();
                }
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    refreshBankCards();
                }
            }
        }
    }

    /**
     * Central reply handler that the owner must feed with dispatched messages. Version replies are
     * checked first and only while checkingVersion is set; every other code runs through one
     * else-if chain where most branches close the loading dialog and then report through toasts,
     * navigation or sendDataToJs with the stored callback name.
     */
    public void handleMessage(Message msg) {
        if (checkingVersion && (msg.what == 268435579 || msg.what == 268435580)) {
            checkingVersion = false;
            dismissLoading();
            // checkVersion is only called with true in this class, so the progress dialog exists
            // whenever checkingVersion was set here.
            versionCheckDialog.dismiss();
            versionCheckDialog = null;
            if (msg.what == 268435579) {
                DynaCommonResult data =(DynaCommonResult) msg.obj;
                if (200 == data.retcode) {
                    // A null VersionInfo from the parser is reported as already being the latest
                    // version.
                    VersionInfo mVersion =  HomeDataParser.parseVersionInfo((ResultItem) data.data.get("data"));
                    if (mVersion == null) {
                        ToastUtil.showToast(activity, "您已是最新版本，无需升级");
                    } else {
                        // promptRate -1 shows nothing; 0 and every other value show the update
                        // dialog.
                        if (mVersion.promptRate == 0) {
                            showVersionUpdate(mVersion);
                        } else if (mVersion.promptRate == -1) {
                        } else {
                            showVersionUpdate(mVersion);
                        }
                    }
                } else {
                    //版本更新失败
                    ToastUtil.showToast(activity, data.msg);
                }
            } else if (msg.what == 268435580) {
                //版本更新失败
                ToastUtil.showToast(activity, activity.getString(R.string.base_server_error_tip));

            }
        }

        // Posted by followWechat 3000 ms after the copy; it launches the app and returns without
        // checking other codes.
        if (msg.what == 170817) {
            openWeChat();
            return;
        } else if (msg.what == 268435462) {
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                sendDataToJs("false", callbackNames.get("sendCode"));
                ToastUtil.showToast(activity, result.msg);
            } else {
                ToastUtil.showToast(activity, AppUiHelper.formatDynamicCodeHint(activity, UserContext.getUser().getMobile()));
                sendDataToJs("true", callbackNames.get("sendCode"));
            }
        } else if (msg.what == 268435463) {
            dismissLoading();
            sendDataToJs("false", callbackNames.get("sendCode"));
            ToastUtil.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 1000007) {
            dismissLoading();
            bankCardsQueried = false;
            sendDataToJs("false", callbackNames.get("sendCode"));
        } else if (msg.what == 1610612749) {
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                ToastUtil.showToast(activity, result.msg);
                activity.finish();
            } else {
                bankCardsQueried = true;
                Map<Integer, ArrayList<BankInfo>> map = HomeDataParser.parseBankCards(result.data);
                handleBankList(map);
            }
        } else if (msg.what == 1610612750) {
            dismissLoading();
            bankCardsQueried = false;
            ToastUtil.showToast(activity, activity.getString(R.string.base_network_error));
            Logger.error(logTag, "查询银行卡失败！");
        } else if (msg.what == 1048577) {
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                if (result.retcode == 1120006) {
                    showWithdrawFailed();
                } else if (result.retcode == 1120007) {
                    showReapplyDialog();
                } else {
                    ToastUtil.showToast(activity, result.msg);
                }
            } else {
                NetworkUtils.hideSoftInput(activity);
                AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
                if(!keepOpenOnSuccess) {
                    activity.finish();
                }
            }
        } else if (msg.what == 1048578) {
            dismissLoading();
            ToastUtil.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435475) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if ((200 != result.retcode)) {
                dismissLoading();
                ToastUtil.showToast(activity, result.msg);
            } else {
                requestWithdraw();
            }
        } else if (msg.what == 268435476) {
            dismissLoading();
            ToastUtil.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435484) {
            dismissLoading();
            Object ok = ConfigStore.getInstance().get("REQUEST_BACK_KEY");
            if (ok != null && ok == activity) {
                ConfigStore.getInstance().remove("REQUEST_BACK_KEY");
                DynaCommonResult result = (DynaCommonResult) msg.obj;
                if (result.retcode != 200) {
                    ToastUtil.showToast(activity, result.msg);
                } else {
                    sendDataToJs(result.data.getJsonString(), callbackNames.get("requestData"));
                }
            }
        } else if (msg.what == 268435485) {
            Object ok = ConfigStore.getInstance().get("REQUEST_BACK_KEY");
            if (ok != null && ok == activity) {
                ConfigStore.getInstance().remove("REQUEST_BACK_KEY");
            }
            ToastUtil.showToast(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435486) {
            // Replies to cancelTempRequest are only logged.
            Logger.warn(logTag, "tempid 回掉服务器正常");
        } else if (msg.what == 268435487) {
            Logger.warn(logTag, "tempid 回掉服务器错误");
        }
    }

    /**
     * Dispatches a page action by the URL host, compared without regard to case, with query
     * parameters as arguments; unknown hosts are ignored. Actions that expect an answer store
     * their callbackname first, and the matching reply later reaches the page through
     * handleMessage and sendDataToJs.
     */
    public void handleUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        if (null != uri) {
            Logger.error(logTag, uri.toString());
            String host = uri.getHost();
            // loadingShow, loadingClose, openError and refreshWeb pick their target by runtime
            // type: the activity first, and for MainActivity each listed fragment type is tested
            // in turn, so a fragment of any other type gets no call.
            if (host.equalsIgnoreCase("loadingShow")) {
                if (activity instanceof WebActivity) {
                    ((WebActivity) activity).showLoading();
                } else if (activity instanceof MainActivity) {
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        ((OpenBoxFragment) fragment).showLoading();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        ((LimitFragment) fragment).showErrorView();
                    }
                    if (fragment != null && fragment instanceof UnapprovedFragment) {
                        ((UnapprovedFragment) fragment).gotoLogin();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        ((HomeWebFragment) fragment).showErrorView();
                    }
                    if (fragment != null && fragment instanceof Drawings4LklFragment) {
                        ((Drawings4LklFragment) fragment).showLoading();
                    }
                } else if (activity instanceof FullScreenTransWebView) {
                    ((FullScreenTransWebView) activity).showLoading();
                }

            } else if (host.equalsIgnoreCase("loadingClose")) {
                if (activity instanceof WebActivity) {
                    ((WebActivity) activity).showPage();
                } else if (activity instanceof MainActivity) {
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        ((OpenBoxFragment) fragment).showWebView();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        ((LimitFragment) fragment).showWebContent();
                    }
                    if (fragment != null && fragment instanceof UnapprovedFragment) {
                        ((UnapprovedFragment) fragment).showWebPage();
                    }
                    if (fragment != null && fragment instanceof Drawings4LklFragment) {
                        ((Drawings4LklFragment) fragment).showWebView();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        ((HomeWebFragment) fragment).showWebContent();
                    }
                } else if (activity instanceof FullScreenTransWebView) {
                    ((FullScreenTransWebView) activity).showPage();
                }
                // Once the page reports it has finished loading, any stored tmpid is sent through
                // cancelTempRequest.
                cancelTempRequest();
            } else if (host.equalsIgnoreCase("loadingDialogShow")) {
                String paramName = "txt";
                String message = uri.getQueryParameter(paramName);
                //show Loading
                showLoading(message);
            } else if (host.equalsIgnoreCase("loadingDialogClose")) {
                dismissLoading();
            } else if (host.equalsIgnoreCase("openWin")) {
                Bundle data = new Bundle();
                String title = uri.getQueryParameter("title");
                data.putString("title", title);
                String open_inner = uri.getQueryParameter("open_inner");
                String param = parseQueryValue(uri);
                data.putString("url", param);
                // The decoded query is parsed again as its own URI, so tag and refresh are looked
                // up after the first '?' inside it, in the query of the embedded address rather
                // than in the action's own parameters.
                Uri uri1 = Uri.parse(uri.getQuery());
                String tag = uri1.getQueryParameter("tag");
                data.putString("tag", tag);
                String refresh = uri1.getQueryParameter("refresh");
                data.putString("refresh", refresh);
                Logger.info("WebUtils》》onpenWin", param);
                // Missing, blank or true open_inner opens the address in WebActivity; any other
                // value hands it to an external viewer through ACTION_VIEW, and a failure to start
                // one is only printed.
                if (isNotFalse(open_inner)) {

                    AppUiHelper.startActivityWithBundle(activity, WebActivity.class, data, false);
                } else {
                    if (TextUtils2.isNotBlank(param)) {
                        try {
                            dismissLoading();
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
                            activity.startActivity(myIntent);
                            Logger.info("WebUtils》》onpenOutSide", param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (host.equalsIgnoreCase("openBackWin")) {
                Bundle data = new Bundle();
                String title = uri.getQueryParameter("title");
                data.putString("title", title);
                String open_inner = uri.getQueryParameter("open_inner");
                String param = parseQueryValue(uri);
                data.putString("url", param);
                Uri uri1 = Uri.parse(uri.getQuery());
                String tag = uri1.getQueryParameter("tag");
                data.putString("tag", tag);
                String refresh = uri1.getQueryParameter("refresh");
                data.putString("refresh", refresh);
                Logger.info("WebUtils》》openBackwin", param);
                if (isNotFalse(open_inner)) {
                    //open new Activity
                    AppUiHelper.startActivityWithBundle(activity, WebActivity.class, data, true);
                } else {
                    if (TextUtils2.isNotBlank(param)) {
                        try {
                            dismissLoading();
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(param));
                            activity.startActivity(myIntent);
                            activity.finish();
                            Logger.info("WebUtils》》onpenOutSide", param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (host.equalsIgnoreCase("openFullWin")) {
                String param = parseQueryValue(uri);
                Bundle data = new Bundle();
                data.putString("url", param);
                Uri uri1 = Uri.parse(uri.getQuery());
                String tag = uri1.getQueryParameter("tag");
                data.putString("tag", tag);
                String refresh = uri1.getQueryParameter("refresh");
                data.putString("refresh", refresh);
                Logger.info("WebUtils》》onpenFullNew", param);
                //open new Activity FullScreen
                AppUiHelper.startActivityForResultWithBundle(activity, FullScreenTransWebView.class, data, 9923);
                // overridePendingTransition has to follow the start call directly for its enter
                // and exit animations to apply to this transition.
                activity.overridePendingTransition(R.anim.fullscreen_enter, R.anim.dialog_exit);
            } else if (host.equalsIgnoreCase("openDailog")) {
                String message = uri.getQueryParameter("message");
                String title = uri.getQueryParameter("title");
                String okTile = uri.getQueryParameter("btn");
                //showDialog
                showAlertDialog(message, title, okTile);
            } else if (host.equalsIgnoreCase("share")) {
                String title = uri.getQueryParameter("title");
                String message = uri.getQueryParameter("message");
                String url = uri.getQueryParameter("url");
                String imgUrl = uri.getQueryParameter("image");
                shareContent(message, title, url, imgUrl, false);
            } else if (host.equalsIgnoreCase("shareMore")) {
                String title = uri.getQueryParameter("title");
                String message = uri.getQueryParameter("message");
                String url = uri.getQueryParameter("url");
                String imgUrl = uri.getQueryParameter("image");
                shareContent(message, title, url, imgUrl, true);
            } else if (host.equalsIgnoreCase("openItem")) {
                String title = uri.getQueryParameter("title");
                if (titleView != null) {
                    titleView.setText(title);
                }
                String url = uri.getQueryParameter("url");
                webView.loadUrl((url));
            } else if (host.equalsIgnoreCase("checkVersion")) {
                checkVersion(true);
            } else if (host.equalsIgnoreCase("closeItem")) {
                activity.finish();
            } else if (host.equalsIgnoreCase("setTitle")) {
                String title = uri.getQueryParameter("title");
                // Blank titles are ignored here, unlike openItem, which sets whatever title it
                // receives.
                if (TextUtils2.isNotBlank(title)) {
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }
            } else if (host.equalsIgnoreCase("login")) {
                // jumpFrom is forwarded only after setJumpFrom set something other than -1; in
                // both cases the stored registration flag chooses login or registration.
                if (jumpFrom != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpFrom", jumpFrom);
                    boolean isRegistered = ConfigManager.getBoolean("key_register_success");
                    if (isRegistered) {
                        AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, bundle, false);
                    } else {
                        AppUiHelper.startActivityWithBundle(activity, RegisterActivity.class, bundle, false);
                    }
                } else {
                    boolean isRegistered = ConfigManager.getBoolean("key_register_success");
                    if (isRegistered) {
                        AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, null, false);
                    } else {
                        AppUiHelper.startActivityWithBundle(activity, RegisterActivity.class, null, false);
                    }
                }
            } else if (host.equalsIgnoreCase("closeBackItem")) {
                //需要传递返回值的活动
                if(activity instanceof FullScreenTransWebView) {
                    // Only a FullScreenTransWebView host reacts: it returns RESULT_OK with its own
                    // launch intent marked exit true, then closes.
                    Intent it = activity.getIntent();
                    it.putExtra("exit",true);
                    activity.setResult(Activity.RESULT_OK, it);
                    activity.finish();
                }
            } else if (host.equalsIgnoreCase("openError")) {
                if (activity instanceof WebActivity) {
                    ((WebActivity) activity).showError();
                } else if (activity instanceof FullScreenTransWebView) {
                    ((FullScreenTransWebView) activity).showError();
                } else if (activity instanceof MainActivity) {
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        ((OpenBoxFragment) fragment).showError();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        ((LimitFragment) fragment).showNoNetwork();
                    }
                    if (fragment != null && fragment instanceof UnapprovedFragment) {
                        ((UnapprovedFragment) fragment).showError();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        ((HomeWebFragment) fragment).showNoNetwork();
                    }
                    if (fragment != null && fragment instanceof Drawings4LklFragment) {
                        ((Drawings4LklFragment) fragment).showError();
                    }
                }
            } else if (host.equalsIgnoreCase("openWeChat")) {
                openWeChat();
            } else if (host.equalsIgnoreCase("downPic")) {
                String url = uri.getQueryParameter("url");
                String saveTitle = uri.getQueryParameter("title");
                String message = uri.getQueryParameter("message");
                String errorHint = uri.getQueryParameter("error");
                showInfoDialog(url, saveTitle, message, errorHint);
            } else if (host.equalsIgnoreCase("toFeedback")) {
                // Logged-in users open VerifyActivity with 19; everyone else goes through
                // openRegister.
                if(UserContext.isLoggedIn()){
                    FragmentNavigator.startActivityFromContext(activity, VerifyActivity.class,19);
                }else{
                    openRegister();
                }
            } else if (host.equalsIgnoreCase("followWechat")) {
                String wechatName = uri.getQueryParameter("wechatName");
                String toastTip = uri.getQueryParameter("wechatTip");
                followWechat(wechatName, toastTip);
            } else if (host.equalsIgnoreCase("downFile")) {
                //app download
                try {
                    // If the package is not installed the launch intent is null and starting it
                    // throws; the catch then downloads the configured refuse_down_apk_url as
                    // download.apk.
                    Intent it = activity.getPackageManager().getLaunchIntentForPackage("com.iask.finance");
                    activity.startActivity(it);
                } catch (Exception e) {
                    String refuseUrl = ConfigManager.getString("refuse_down_apk_url");
                    AppUiHelper.downloadApkFile(activity,refuseUrl,"download.apk");
                }
            } else if (host.equalsIgnoreCase("timeFinish")) {
                AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
            } else if (host.equalsIgnoreCase("modifyBankCard")) {
                String caName = uri.getQueryParameter("callbackname");
                // The card screen opens only when a callbackname is given; sendCurrentBankCard
                // later reads that stored name after request 101 succeeds.
                if (TextUtils2.isNotBlank(caName)) {
                    callbackNames.put("modifyBankCard", caName);
                    NavigationHelper.openArchives(activity);
                }
            } else if (host.equalsIgnoreCase("toast")) {
                String msg = uri.getQueryParameter("msg");
                if (TextUtils2.isNotBlank(msg)) {
                    ToastUtil.showToast(activity, msg);
                }
            } else if (host.equalsIgnoreCase("queryProgress")) {
                //申请进度查询
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.progress_borrow_detail_title));
                bundle.putInt("type", 1);
                FragmentNavigator.startActivityFromContextWithBundle(activity, VerifyActivity.class, 22, bundle);
            } else if (host.equalsIgnoreCase("addCreditCard")) {
                //增加信用卡
                String caName = uri.getQueryParameter("callbackname");
                // Opens the add screen only after a successful card query; otherwise this call
                // just starts a query and the page must ask again.
                if (TextUtils2.isNotBlank(caName)) {
                    callbackNames.put("addCreditCard", caName);
                    if(bankCardsQueried) {
                        NavigationHelper.openSecurity(activity);
                    }else {
                        refreshBankCards();
                    }
                }
            } else if (host.equalsIgnoreCase("selectCreditCard")) {
                String caName = uri.getQueryParameter("callbackname");
                // The popup opens only with a callbackname, which sendBankInfo then uses for the
                // chosen card.
                if (TextUtils2.isNotBlank(caName)) {
                    callbackNames.put("selectCreditCard", caName);
                    showCardSelector();
                }
            } else if (host.equalsIgnoreCase("sendCode")) {
                String caName = uri.getQueryParameter("callbackname");
                if (TextUtils2.isNotBlank(caName)) {
                    callbackNames.put("sendCode", caName);
                    requestSmsCode();
                }
            } else if (host.equalsIgnoreCase("withdrawMoney")) {
                // First withdrawal step: stores the inputs in fields, then asks the server to
                // verify the SMS code with type 9; the 268435475 reply continues with
                // requestWithdraw.
                String borrowMoneyStr = uri.getQueryParameter("borrowMoney");
                try {
                    // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                    // value, which becomes 0 and then stops the action at the input check below.
                    borrowMoney = Integer.valueOf(borrowMoneyStr);
                }catch (NumberFormatException e){
                    borrowMoney = 0;
                }
                periods = uri.getQueryParameter("periods");
                //短信校验码
                smsCode = uri.getQueryParameter("smsCode");
                email = uri.getQueryParameter("email");
                //借款用途码
                purposeCode = uri.getQueryParameter("purposeCode");
                // An expired validity date on the selected card stops the action with a toast
                // before any request; a card without a date is not checked.
                if(selectedBank!=null&&TextUtils2.isNotBlank(selectedBank.validityday)){
                   if(!ExpiryDateChecker.isNotExpired(selectedBank.validityday)){
                       ToastUtil.showToast(activity,activity.getString(R.string.drawings_my_credit_invalid_tip));
                       return;
                   }
                }
                // Any missing input ends the action silently, with no toast and no callback; for
                // example borrowMoney 500 with periods 3 but no email sends nothing.
                if(borrowMoney==0||TextUtils2.isBlank(periods)||TextUtils2.isBlank(smsCode)||TextUtils2.isBlank(email)){
                    return;
                }
                showLoading(activity.getString(R.string.base_dialog_text_request));
                apiPresenter.verifySmsCode(UserContext.getUser().getMobile(), 9, smsCode);
            } else if (host.equalsIgnoreCase("mobileSetting")) {
                //打开系统设置界面
                Intent it = AppUiHelper.createAppSettingsIntent(activity);
                activity.startActivity(it);
            } else if (host.equalsIgnoreCase("openIdcardStep")) {
                // After starting the next screen, isClose equal to true in any letter case also
                // closes this activity.
                String iskLogin = uri.getQueryParameter("isClose");
                if(UserContext.isLoggedIn()){
                    NavigationHelper.openArchivesWithStatus(activity);
                }else{
                    openRegister();
                }
                if(TextUtils2.isNotBlank(iskLogin)){
                    if(iskLogin.equalsIgnoreCase("true")){
                        activity.finish();
                    }
                }
            } else if (host.equalsIgnoreCase("requestData")) {
                // Forwards every query parameter except callbackname as a form and stores the
                // activity under REQUEST_BACK_KEY so handleMessage can tell the reply belongs
                // here. For example callbackname=cb&a=1&b=2 posts a=1 and b=2 and later calls cb
                // with the reply JSON. A repeated parameter keeps only its first value, and a
                // query holding only callbackname sends nothing.
                String caName = uri.getQueryParameter("callbackname");
                if (TextUtils2.isNotBlank(caName)) {
                    callbackNames.put("requestData", caName);
                    Set<String> allKeys = uri.getQueryParameterNames();
                    if (allKeys != null && allKeys.size() > 0) {
                        Map<String, String> params = new HashMap<String, String>();
                        for (String key : allKeys) {
                            if (!key.equals("callbackname")) {
                                if (TextUtils2.isNotBlank(key)) {
                                    String value = uri.getQueryParameter(key);
                                    params.put(key, value);
                                }
                            }
                        }
                        if (CollectionUtils.isNotEmpty(params)) {
                            ConfigStore.getInstance().put("REQUEST_BACK_KEY", activity);
                            apiPresenter.postForm(params);
                        }
                    }
                }
            } else if (host.equalsIgnoreCase("getHomeData")) {
                // Sends the cached HOME_STATUS_DATA string without a request; nothing is sent when
                // either it or callbackname is blank.
                String caName = uri.getQueryParameter("callbackname");
                String homeData = ConfigStore.getInstance().getString("HOME_STATUS_DATA");
                //直接发首页状态
                sendDataToJs(homeData,caName);

            } else if (host.equalsIgnoreCase("refreshWeb")) {
                //需要重新回调页面
                if (activity instanceof WebActivity) {
                    ((WebActivity) activity).goLogin();
                } else if (activity instanceof FullScreenTransWebView) {
                    ((FullScreenTransWebView) activity).goLogin();
                } else if (activity instanceof MainActivity) {
                    // refreshWeb calls each host's login-related method; for MainActivity the
                    // fragment type decides, and UnapprovedFragment is not among the types checked
                    // here.
                    if (fragment != null && fragment instanceof OpenBoxFragment) {
                        ((OpenBoxFragment) fragment).gotoLogin();
                    }
                    if (fragment != null && fragment instanceof LimitFragment) {
                        ((LimitFragment) fragment).gotoLogin();
                    }
                    if (fragment != null && fragment instanceof HomeWebFragment) {
                        ((HomeWebFragment) fragment).gotoLogin();
                    }
                    if (fragment != null && fragment instanceof Drawings4LklFragment) {
                        ((Drawings4LklFragment) fragment).gotoLogin();
                    }
                }
            }
        }
    }

    /**
     * Stops with a toast when the app is not installed. Otherwise copies the account name, or a
     * built-in default when blank, to the clipboard, and only if reading the clipboard back
     * returns the same text shows the hint and schedules message 170817 after 3000 ms, which
     * handleMessage turns into openWeChat.
     */
    public void followWechat(String wechatName, String toastTip) {
        boolean isAppInstalled =NetworkUtils.isAppInstalled(activity, "com.tencent.mm");
        if(!isAppInstalled){
            ToastUtil.showToast(activity,activity.getString(R.string.install_wechat_first));
            return;
        }
        if (TextUtils2.isBlank(wechatName)) {
            wechatName = "example_official";
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("wechat", wechatName);
        clipboard.setPrimaryClip(mClipData);
        ClipData cda = clipboard.getPrimaryClip();
        if (cda.getItemCount() > 0 && cda.getItemAt(0).getText().toString().equals(wechatName)) {
            if (TextUtils2.isBlank(toastTip)) {
                toastTip = activity.getString(R.string.follow_on_wechat_tip);
            }
            ToastUtil.showToastAt(activity,toastTip, Gravity.CENTER);
            MessageDispatcher.getInstance().sendEmptyMessageDelayed(170817, 3000L);

        }
    }


    /**
     * Sends the tmpid stored in ConfigStore through loadTemplate when one exists; handleMessage
     * only logs the replies.
     */
    public void cancelTempRequest() {
        String tempId = ConfigStore.getInstance().getString("tmpid");
        if (TextUtils2.isNotBlank(tempId)) {
            apiPresenter.loadTemplate(tempId);
        }
    }

    /**
     * Injects a call to the page's sendData function: params is quoted and escaped as a JSON
     * string literal, while callName is inserted unquoted and must be valid script as given. For
     * example params {"a":1} with callName pushData produces
     * javascript:sendData("{\"a\":1}",pushData). Blank params or name send nothing, which is how
     * actions without a stored callback stay silent.
     */
    public void sendDataToJs(String params, String callName) {
        if (TextUtils2.isBlank(params) || TextUtils2.isBlank(callName)) return;
        String format = "javascript:sendData(%1$s,%2$s)";
        String cmd = String.format(format, JSONObject.quote(params), callName);
        if(webView!=null) {
            webView.loadUrl(cmd);
        }
        // The command is logged even when webView is null.
        Log.e(logTag,cmd);
    }

    /**
     * Calls sendData with the string true and the bare name restart, so the page's script has to
     * define restart for the call to work.
     */
    public void notifyRestart() {
        String params = "true";
        String callName = "restart";
        sendDataToJs(params, callName);
    }
}
