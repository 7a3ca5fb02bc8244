/*
 * Binds a bank card to the current account. The user types or scans a card number, the number is
 * verified to learn its bank and card type, and a bank and an opening province and city are picked
 * in dialogs before the whole set is submitted and stored locally. Views and data are built once
 * in onCreateView, through initViews and then initData. Verification, save and area-loading
 * results all arrive in onMessage by message code, and they update the shared fields bankCode,
 * bankNumber, province, city, errorType and errorMsg. checkErrorState reads errorType and errorMsg
 * before any new verification or submission. Scanning runs through a camera permission check, the
 * capture activity and then a result activity, whose card number starts verification.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.idcard.CardInfo;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.activity.BankORCResultActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.adapter.BankSuperAdapter;
import com.evsania.hcreditlow.api.bank.data.BankInfoResult;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.AddSpaceTextWatcher;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.helper.FullyGridLayoutManager;
import com.evsania.hcreditlow.helper.OnResultListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.ErrorDetailInfo;
import com.evsania.hcreditlow.model.ErrorInfo;
import com.evsania.hcreditlow.model.DurationEvent;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.presenter.bank.BankService;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.utils.RecordLookup;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.BankPickerDialog;
import com.evsania.hcreditlow.view.CityPickerDialog;
import com.evsania.hcreditlow.view.ClearEditText;
import com.evsania.hcreditlow.view.OpenAccountFlagLinearLayout;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.ArrayList;
import java.util.List;

/**
 * @Page 绑定银行
 * @Desc 以及真正出来绑定银行的界面
 * @Note 主要有下面几个错误情况需要处理:
 *
 * ORC发现不是借记卡
 * 校验账号不是借记卡
 */
public class AddBankFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Inflated once in onCreateView and then reused, so every field bound in initViews stays valid
     * if the view is created again.
     */
    private View rootView;
    //核单标识视图
    private OpenAccountFlagLinearLayout openAccountFlag;
    //银行编号编辑框
    private ClearEditText cardNumberInput;
    //银行名称显示
    private TextView bankNameView;
    //地区选择显示
    private TextView cityView;
    //银行列表显示相关
    private RecyclerView bankRecycler;
    //银行选择适配器
    private BankSuperAdapter bankAdapter;
    //银行现在请求业务层
    private BankService bankService;
    //数据落地持久
    private BankUserRrecord bankUserRecord;
    //标识数据埋点采集所用
    private CommonService2 trackingService;
    //银行记录对象
    private List<BankRecord> bankList;
    //银行选择界面
    private BankPickerDialog bankPicker;
    //地区选择界面
    private CityPickerDialog areaPicker;
    //省市数据
    private List<AreaRecord> provinceList, cityList;
    //错误提示框
    private TextView errorTipsView;

    //银行卡收归属地对象
    private String bankCode = "", bankName = "", bankNumber = "", province = "", city = "";
    /**
     * Snapshot of the stored record taken in loadSavedBankInfo; isModified compares the current
     * input against it to detect a resubmission with no changes.
     */
    private String savedCity = "", savedBankName = "", savedBankNumber = "";
    /**
     * Fixed at 1 here, and passed unchanged to the bank adapter, the local record and the
     * submitted BankInfoResult.
     */
    private int bankType = 1;

    //开始时间
    private String startTime;
    //贷款产品类型
    private String productType;

    //OCR 引擎
    private TRECAPIImpl ocrEngine = new TRECAPIImpl();
    //当前的上下文
    private Activity activity;
    //请求相机权限
    private AffirmCancelDialog permissionDialog;

    /**
     * Set when the capture activity is launched; captureEndTime is set when its result returns,
     * and reportCaptureDuration sends the pair.
     */
    private long captureStartTime;
    private long captureEndTime;

    /**
     * -1 means no recorded error; 1 is set for a bank code the adapter does not know, 2 for a
     * rejected card class and 3 for a failed verification reply. errorMsg is the text
     * checkErrorState shows while the same number is re-entered.
     */
    private int errorType = -1;
    private String errorMsg;

    /**
     * Only fetches the two services from the registry; all view and data setup is done in
     * onCreateView.
     */
    @Override
    protected void initView() {
        bankService = ServiceRegistry.getService(BankService.class);
        trackingService = ServiceRegistry.getService(CommonService2.class);
    }

    /**
     * Binds the views, registers this fragment as the click listener for the header back button,
     * the pickers, the camera icon, the save button and the help link, then shows any cached error
     * tip.
     */
    private void initViews() {
        //返回
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        //标题
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.bank_bind_bank_title);


        this.openAccountFlag = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);
        //设置银行卡号添加空格
        this.cardNumberInput = (ClearEditText) rootView.findViewById(R.id.bank_binding_fragment_card_number);
        //给银行卡编输入框增加空格
        AddSpaceTextWatcher watcher = new AddSpaceTextWatcher(cardNumberInput, 23);
        watcher.setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);

        this.cardNumberInput.setClearEditTextFocusListener(new FocusListener());
        //银行名称
        this.bankNameView = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_bank);
        this.bankNameView.setOnClickListener(this);
        //开户城市
        this.cityView = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_city);
        this.cityView.setOnClickListener(this);
        //相机启动
        rootView.findViewById(R.id.iv_bank_binding_fragment_open_camera).setOnClickListener(this);
        //保存
        rootView.findViewById(R.id.bank_bind_fragment_save).setOnClickListener(this);
        rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);
        this.bankRecycler = (RecyclerView) rootView.findViewById(R.id.bank_bind_fragment_banks_recycler);
        this.errorTipsView = (TextView) rootView.findViewById(R.id.tv_bank_error_tips_view);
        // The tip is decided once, at view setup, from the error cache; nothing shown here
        // refreshes it later.
        this.showErrorTips();

        // Hides the keyboard on any editor action but verifies only on Done or Next. Returning
        // true in every case marks the action as consumed.
        this.cardNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                NetworkUtils.hideSoftInput(activity);
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    verifyCardNumber();
                }
                return true;
            }
        });
    }


    /**
     * Records the page start time that is sent as starttime on submit, then builds the bank grid
     * and loads area data. When the adapter has no items, bankList stays null and showBankPicker
     * does nothing.
     */
    private void initData() {

        this.startTime = String.valueOf(System.currentTimeMillis());
        this.productType = ConfigManager.getString("loan_product_type");

        this.bankAdapter = new BankSuperAdapter(bankType, productType);
        if (this.bankAdapter.getAdapterItemCount() > 0) {
            this.bankRecycler.setVisibility(View.VISIBLE);
            this.bankRecycler.setLayoutManager(new FullyGridLayoutManager(activity, 3));
            this.bankRecycler.setAdapter(bankAdapter);
            this.bankList = this.bankAdapter.getBankRecords();
        }

        //加载province数据
        this.provinceList = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));

        // With no level-1 (province) rows stored yet, area data is loaded on a background thread.
        // The loader's result is posted as message 120, and onMessage then calls initData again so
        // the else branch runs with data present.
        if (this.provinceList == null || this.provinceList.size() == 0) {

            showMessage(R.string.base_dialog_text_loading);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    HomeDataParser.loadAreaData(new OnResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            sendMessage2(120, Boolean.valueOf(result));
                        }
                    });
                }
            }).start();

        } else {
            // Only the first province's level-2 rows are loaded; this list seeds the city picker
            // when it is first created.
            this.cityList = AreaRecord.find(AreaRecord.class,
                    "datalevel = ? and parentcode = ?", String.valueOf(2), this.provinceList.get(0).areacode);
            // Prefilling runs only once area rows exist, because it resolves stored area codes to
            // names.
            loadSavedBankInfo();
        }
    }


    /**
     * Applies the launch extras to the account flag view, then prefills the form from the first
     * stored card record of the current account, if there is one.
     */
    void loadSavedBankInfo() {
        if (activity.getIntent() != null) {
            // from defaults to 1. Elsewhere, the values 1, 3 and 4 change where the page navigates
            // on save or exit.
            int from = activity.getIntent().getIntExtra("from", 1);
            this.openAccountFlag.setFrom(from);
            ArrayList<Integer> statusList = activity.getIntent().getIntegerArrayListExtra("statusList");
            // The status list is applied only when it has exactly five entries; any other size
            // leaves the flag view's statuses as they were.
            if (statusList != null && statusList.size() == 5) {
                this.openAccountFlag.setStatusList(statusList, 1);
            }
        }

        List<BankUserRrecord> records = BankUserRrecord.find(BankUserRrecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        if (records != null && records.size() > 0) {
            this.bankUserRecord = records.get(0);
        }

        if (this.bankUserRecord != null) {
            this.cardNumberInput.setText(this.bankUserRecord.bankNumber);
            this.bankNameView.setText(this.bankUserRecord.bankName);

            // bankNumber is set to the stored number, so pressing the bank field without editing
            // the number skips verification and opens the picker directly.
            this.bankNumber = this.bankUserRecord.bankNumber;
            this.bankName = this.bankUserRecord.bankName;
            this.savedBankName = this.bankName;
            this.savedBankNumber = this.bankNumber;

            this.bankCode = this.bankUserRecord.bankCode;

            this.province = this.bankUserRecord.openProvince;
            this.savedCity = bankUserRecord.openCity;
            this.city = this.bankUserRecord.openCity;

            String provinceName = RecordLookup.getAreaName(this.bankUserRecord.openProvince);
            String cityName = RecordLookup.getAreaName(this.bankUserRecord.openCity);
            // A province name "A" and a city name "B" give "A B". If both names are blank, the
            // trimmed text is blank and cityView keeps its hint.
            StringBuilder builder = new StringBuilder(provinceName).append(" ").append(cityName);

            if (!TextUtils2.isBlank(builder.toString().trim())) {
                this.cityView.setText(builder.toString());
            }

            AppUiHelper.moveCursorToEnd(this.cardNumberInput);
            this.cardNumberInput.clearFocus();
            NetworkUtils.hideSoftInput(this.activity);
            // Launched with from == 4, the step flag view is hidden once a saved card is shown.
            if (this.openAccountFlag.getFrom() == 4) {
                this.openAccountFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the capture start and end times with the constant 3, but only while
     * AppSettings.maxItems is non-zero.
     */
    private void reportCaptureDuration() {
        if (AppSettings.maxItems != 0) {
            DurationEvent event = new DurationEvent(captureStartTime, captureEndTime, 3);
            trackingService.loadStatistics(event);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Message 805306373 is handled as the save reply. Any retcode other than 200 only shows
        // the server message and leaves the page open.
        if (msg.what == 805306373) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                this.errorTipsView.setVisibility(View.GONE);
                showToast(R.string.bank_bind_success);

                String accountId = UserContext.getUser().getAccountId();
                // The local record is rebuilt from the current fields. It is updated when a stored
                // record was loaded at start and saved as new otherwise.
                BankUserRrecord record = new BankUserRrecord(accountId, this.bankCode, this.bankNumber,
                        this.bankName, this.bankType, this.province, this.city);
                if (this.bankUserRecord != null) {
                    record.update();
                } else {
                    record.save();
                }


                // tryAdvance(1) reports whether the step flow is now finished, and that result
                // decides whether the template activity with id 14 is opened before this activity
                // finishes.
                boolean isFinished = this.openAccountFlag.tryAdvance(1);
                int homeStatus = ConfigManager.getInt("home_status");
                boolean modifyForNoReason = ConfigStore.getInstance()
                        .getBoolean("IS_MODIFY_FOR_NO_REASON");
                // From 3 or 4, with the modify flag set, or with home_status 5, a home update
                // broadcast is sent. Only from 3 with an unfinished flow also opens the template
                // activity here; from 1 is handled just below.
                if (this.openAccountFlag.getFrom() == 3
                        || this.openAccountFlag.getFrom() == 4
                        || modifyForNoReason
                        || homeStatus == 5) {
                    AppUiHelper.sendHomeUpdateBroadcast(this.activity,5);
                    if (!isFinished && this.openAccountFlag.getFrom() == 3) {
                        FragmentNavigator.startActivity(this.activity, TemplateActivity.class, 14);
                    }
                }

                if (!isFinished && this.openAccountFlag.getFrom() == 1) {
                    FragmentNavigator.startActivity(this.activity, TemplateActivity.class, 14);
                }

                // Every successful save ends by finishing the host activity.
                this.activity.finish();
            }

        } else if (msg.what == 805306374) {
            // Message 805306374 only shows a network error; fields and error state are left
            // unchanged.
            showToast(R.string.base_network_error);
        } else if (msg.what == 805306371) {
            // 点银行占位框返回
            DynaCommonResult dyna = (DynaCommonResult) msg.obj;
            if (200 == dyna.retcode) {

                // If the reply has no "data" item, these defaults apply: an empty code that must
                // still match the adapter, and card type 1, which passes the class check.
                String bankcode = "";
                int cardtype = 1;

                ResultItem resultItem = (ResultItem) dyna.data.get("data");
                if(resultItem!=null){
                    bankcode = resultItem.getString("bankcode");
                    cardtype = resultItem.getInt("cardType");
                }

                // Card type 2 is rejected: error 2 is recorded and the bank name is cleared, while
                // bankCode keeps its previous value.
                if(cardtype == 2){
                    String tips = this.getString(R.string.bank_card_info_bank_class_tips);
                    setErrorState(2,tips);
                    showToast(tips);
                    this.bankNameView.setText("");
                    this.bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
                    return;
                }

                // A code the adapter knows fills in the bank name and clears the error. An unknown
                // code records error 1 so the same number cannot be resubmitted.
                if(bankAdapter.hasBankCode(bankcode)){
                    this.bankNameView.setText(this.bankAdapter.getBankNameByCode(bankcode));
                    this.bankCode = bankcode;
                    setErrorState(-1,null);
                }else {
                    String tips = this.getString(R.string.bank_card_info_bank_code_tips);
                    setErrorState(1,tips);
                    showToast(tips);
                    this.bankNameView.setText("");
                    this.bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
                    return;
                }
            }
            else {
                // A non-200 verification reply records error 3 with the server message, which
                // blocks the same number until it is edited.
                showToast(dyna.msg);
                setErrorState(3,dyna.msg);
            }

        } else if (msg.what == 805306372) {
            // Message 805306372 clears bankNumber, so the next verifyCardNumber always sends a new
            // request, and opens the picker for a manual choice.
            this.bankNumber = null;
            this.showBankPicker();
        } else if (msg.what == 120) {
            // Message 120 carries the area-loading result. On failure the page cannot offer
            // cities, so the activity finishes.
            boolean result = (Boolean) msg.obj;
            if (result) {
                //初始化省和市的数据到内存中
                dismissLoading();
                initData();
            } else {
                showToast("初始化省市区数据失败，请退出应用重试");
                this.activity.finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The capture activity uses CaptureActivity.c_3 as both request and result code. Its
            // CardInfo is forwarded to BankORCResultActivity under request 110, and capture timing
            // ends here.
            if (resultCode == CaptureActivity.c_3 && requestCode == CaptureActivity.c_3) {
                CardInfo info = (CardInfo) data.getSerializableExtra("cardinfo");
                /******拍摄结束的图片信息通过intent带回来****/
                Intent intent = new Intent(this.activity, BankORCResultActivity.class);
                intent.putExtra("EXTRA_KEY_RESULT", info);
                startActivityForResult(intent, 110);
                captureEndTime = System.currentTimeMillis();
                reportCaptureDuration();
            } else if (resultCode != TRCardScan.n && requestCode == 110) {
                if (resultCode == Activity.RESULT_OK) {
                    // Spaces are stripped so that bankNumber matches the comparison
                    // checkErrorState makes; for example, "6222 0000" becomes "62220000".
                    String bankNumber = data.getStringExtra("bankNumber").replaceAll(" ", "");
                    String banktype = data.getStringExtra("bankClass");
                    this.cardNumberInput.setText(bankNumber);
                    AppUiHelper.moveCursorToEnd(this.cardNumberInput);

                    // A card class of "贷记卡" (credit card) is rejected like card type 2 in the
                    // verification reply, recording error 2 against this number.
                    if ("贷记卡".equals(banktype)) {
                        // 提示 贷记卡 不允许绑定添加
                        String tips = this.getString(R.string.bank_card_info_bank_class_tips);
                        setErrorState(2,tips);
                        showToast(tips);
                        this.bankNameView.setText("");
                        this.bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
                    } else {
                        // The error is cleared and bankNumber is set to the scanned number, and
                        // verification is posted to the handler 300 ms later.
                        setErrorState(-1,null);
                        this.bankNumber = bankNumber;
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bankService.sendBankVerification(bankNumber, 1, productType);
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    /**
     * Only records the error; showing it is left to checkErrorState on the next verify or submit
     * attempt.
     */
    void setErrorState(int errorType,String errorMsg){
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }

    /**
     * Shows the description of the first detail of cached error 1 when it is not blank. Otherwise,
     * or when the cache has no such entry, the tip view is hidden.
     */
    void showErrorTips() {
        ErrorInfo errorInfo = ErrorInfoCache.getInstance().getError(1);
        if (errorInfo != null && errorInfo.errorDetails != null && !errorInfo.errorDetails.isEmpty()) {
            ErrorDetailInfo errorDetailInfo = errorInfo.errorDetails.get(0);
            if (!TextUtils2.isBlank(errorDetailInfo.desc)) {
                this.errorTipsView.setText(errorDetailInfo.desc);
                this.errorTipsView.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.errorTipsView.setVisibility(View.GONE);
    }

    /**
     * Asks the user to confirm leaving an unfinished step. The back choice dismisses the dialog
     * and runs exitPage; the stay choice only dismisses it.
     */
    void showAutoIdentityDialog() {
        AffirmCancelDialog dialog = new AffirmCancelDialog(this.activity);
        dialog.setMessage(getString(R.string.identity_auto_dialog_message));
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                exitPage();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The leave dialog appears only while step 1 of the account flag is unfinished; a finished
     * step exits directly.
     */
    @Override
    public void onBackPressed() {
        if (!this.openAccountFlag.isFinished(1)) {
            showAutoIdentityDialog();
        } else {
            exitPage();
        }
    }

    /**
     * From 1 or 3, the template activity with id 14 is opened before the host activity finishes;
     * other sources just finish.
     */
    void exitPage() {
        if (this.openAccountFlag.getFrom() == 1 || this.openAccountFlag.getFrom() == 3) {
            FragmentNavigator.startActivity(this.activity, TemplateActivity.class, 14);
        }
        this.activity.finish();
    }

    /**
     * Runs after the error gate. A blank field asks for a number. Otherwise the number with spaces
     * removed is compared to the last verified one: a change sends a new verification, and the
     * same number opens the bank picker.
     */
    void verifyCardNumber() {
        if (checkErrorState()) {
            String bankNumber = this.cardNumberInput.getText().toString().trim();
            if (TextUtils2.isBlank(bankNumber)) {
                showToast(R.string.bank_bind_card_number_hint);
                this.cardNumberInput.requestFocus();
            } else {
                String rangedNumber = bankNumber.replaceAll(" ", "");
                //当重新输入时候,进行重新请求接口获取数据.
                if (!rangedNumber.equals(this.bankNumber)) {
                    this.bankNumber = rangedNumber;
                    this.bankService.sendBankVerification(this.bankNumber, 1, this.productType);
                } else {
                    showBankPicker();
                }
            }
        }
    }

    /**
     * Built on first use and reused. Its OK button opens the app settings page, and onResume
     * dismisses the dialog once the camera permission has been granted.
     */
    void showCameraPermissionDialog() {
        if (this.permissionDialog == null) {
            this.permissionDialog = new AffirmCancelDialog(this.activity);
            this.permissionDialog.setMessage(this.getString(R.string.permission_camera_dialog));
            this.permissionDialog.setOkButton(this.getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppUiHelper.createAppSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        this.permissionDialog.show();
    }

    /**
     * Dismisses a showing permission dialog before the fragment goes away, since a dialog left
     * showing after its activity is destroyed leaks its window.
     */
    @Override
    public void onDestroy() {
        if (this.permissionDialog != null && this.permissionDialog.isShowing()) {
            this.permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Starts the OCR engine with its own time key. The returned status only picks a toast; the
     * capture activity is launched after the checks in every case.
     */
    void startOcrCapture() {
        TStatus status = this.ocrEngine.TR_StartUP(this.activity, this.ocrEngine.TR_GetEngineTimeKey());
        if (status == TStatus.TR_TIME_OUT) {
            showToast("OCR 引擎过期");
        } else if (status == TStatus.TR_FAIL) {
            showToast("OCR 引擎初始化失败");
        } else if (status == TStatus.TR_BUILD_ERR) {
            showToast("OCR 引擎绑定失败");
        }

        // These static fields of CaptureActivity are set before launch, selecting the bank-card
        // engine id for the capture.
        CaptureActivity.b_3 = TengineID.TIDBANK;
        CaptureActivity.h = "";

        Intent intent = new Intent(this.activity, CaptureActivity.class);
        intent.putExtra("engine", this.ocrEngine);
        this.startActivityForResult(intent, CaptureActivity.c_3);

        // The capture start time is taken after the launch; onActivityResult sets the end time.
        captureStartTime = System.currentTimeMillis();
    }

    /**
     * Does nothing when no bank list was loaded. The picker is created once, and each showing
     * preselects the current bankCode. A selection sets bankCode and the shown name but leaves
     * errorType unchanged.
     */
    void showBankPicker() {
        if (this.bankList != null && this.bankList.size() != 0) {
            if (this.bankPicker == null) {
                this.bankPicker = new BankPickerDialog(this.activity, this.bankList);
                this.bankPicker.setOnBankSelectedListener(new BankPickerDialog.OnBankSelectedListener() {
                    @Override
                    public void onBankSelected(String bankCode, String bankName) {
                        AddBankFragment.this.bankCode = bankCode;
                        bankNameView.setText(bankName);
                    }
                });
            }
            this.bankPicker.selectBank(this.bankCode);
            this.bankPicker.showAtLocation(this.rootView, 81, 0, 0);
        }
    }

    /**
     * The picker is created once from the province list and the first province's cities, and each
     * showing preselects the current codes. Choosing a province with a blank city name stores an
     * empty city and shows only the province.
     */
    void showAreaPicker() {
        if (this.areaPicker == null) {
            this.areaPicker = new CityPickerDialog(this.activity, this.provinceList, this.cityList);
            this.areaPicker.setTitle(getString(R.string.bank_bind_dialog_city_title));

            this.areaPicker.setOnAreaSelectedListener(new CityPickerDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String provinceCode, String provinceName,
                                           String cityCode, String cityName) {
                    province = provinceCode;
                    if (!TextUtils2.isBlank(cityName)) {
                        cityView.setText(provinceName + " " + cityName);
                        city = cityCode;
                    } else {
                        city = "";
                        cityView.setText(provinceName);
                    }
                }
            });
        }
        this.areaPicker.selectArea(this.province, this.city);
        this.areaPicker.showAtLocation(this.rootView, 81, 0, 0);
    }

    /**
     * After the error gate, requires a number, a bank name and city text in that order, showing a
     * hint toast for the first one missing. When step 1 has status 3 and isModified is false,
     * nothing is sent.
     */
    void submitBankInfo() {
        if (checkErrorState()) {

            //获得银行卡数据
            String bankNumber = this.cardNumberInput.getText().toString().trim();
            //判断是否为空
            if (CollectionUtils.isEmpty(bankNumber)) {
                showToast(R.string.bank_bind_card_number_hint);
                this.cardNumberInput.requestFocus();
            } else {
                //获得银行的名字
                String bankName = this.bankNameView.getText().toString();
                //判断是否为空串
                if (CollectionUtils.isEmpty(bankName)) {
                    showToast(R.string.bank_bind_card_bank_hint);
                } else if (CollectionUtils.isEmpty(this.cityView.getText().toString())) {
                    showToast(R.string.bank_bind_card_city_hint);
                } else if (this.openAccountFlag.getStatus(1) == 3
                        && !this.isModified(bankNumber, bankName)) {
                    showToast(R.string.base_not_modify_tips);
                } else {
                    this.bankName = bankName;
                    this.bankNumber = bankNumber.replaceAll(" ", "");
                    showMessage(R.string.base_dialog_text_submit);
                    this.bankNumber = this.bankNumber.replaceAll(" ", "");
                    // The request carries the current bankCode, the number without spaces, the
                    // province and city codes, and a time span from page start to now.
                    BankInfoResult bankInfo = new BankInfoResult(this.bankCode, this.bankNumber, this.province, this.city);
                    bankInfo.banktype = this.bankType;
                    bankInfo.starttime = this.startTime;
                    bankInfo.endtime = String.valueOf(System.currentTimeMillis());
                    this.bankService.saveBankCard(bankInfo, this.productType);
                }
            }
        }
    }

    /**
     * Returns true if the number with spaces removed, the bank name or the city code differs from
     * the stored snapshot, or if IS_MODIFY_FOR_NO_REASON is set. For example, a saved "62220000"
     * and an input of "6222 0000" with the same name and city give false unless that flag is set.
     */
    boolean isModified(String bankNumber, String bankName) {
        if (!bankNumber.replaceAll(" ", "").equals(this.savedBankNumber) || !bankName.equals(this.savedBankName)
                || !this.city.equals(this.savedCity) || ConfigStore.getInstance()
                .getBoolean("IS_MODIFY_FOR_NO_REASON")) {
            return true;
        }
        return false;
    }

    /**
     * Blocks only when the input, with spaces removed, equals the last verified bankNumber and an
     * error is recorded, showing that error's message. Any other input resets the error. For
     * example, after error 2 on "62220000", re-entering it is refused, but changing one digit
     * clears the error and returns true.
     */
    boolean checkErrorState() {
        String editTextBankNumber = this.cardNumberInput.getText().toString().trim();

        boolean b = true;
        if(editTextBankNumber.replaceAll(" ", "").equals(this.bankNumber) && errorType != -1){
            showToast(errorMsg);
            b = false;
        }else {
            errorType = -1;
            errorMsg = "";
        }
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //保证页面只会被创建一次
        if (null == rootView) {
            this.activity = AddBankFragment.this.getActivity();
            this.rootView = this.activity.getLayoutInflater().inflate(R.layout.fragment_add_bank, null);
            this.initViews();
            this.initData();
        } else {
            // A reused root view may still be attached to its previous container. A view can have
            // only one parent, so it is detached before being returned again.
            ViewGroup vp = (ViewGroup) rootView.getParent();
            if (vp != null) {
                vp.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 6 is the camera request made from onClick and from the retry below. An
        // empty result array leaves the request unanswered here.
        if (requestCode == 6) {
            if (grantResults.length != 0) {
                // -1 is Android's denied result. A permanent denial leads to the settings dialog;
                // any other denial asks again.
                if (grantResults[0] == -1) {
                    if (PermissionHelper.isPermanentlyDenied(this.activity, permissions[0])) {
                        this.showCameraPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(this.activity,
                                new String[]{"android.permission.CAMERA"}, 6);
                    }
                } else {
                    this.startOcrCapture();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case runs its action first and then records a tracking event with its own id.
        switch (v.getId()) {
            case R.id.header_back: {
                this.onBackPressed();
                trackClick("AE00074");
                break;
            }

            case R.id.iv_bank_binding_fragment_open_camera: {
                NetworkUtils.hideSoftInput(activity);
                this.cardNumberInput.clearFocus();
                // 0 is Android's granted result; without it, permission is requested under code 6
                // and capture starts from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA")
                        != 0) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.CAMERA"}, 6);
                } else {
                    startOcrCapture();
                }
                trackClick("AE00077");
                break;
            }


            // Tapping the bank name field goes through verifyCardNumber, so the picker opens only
            // for a number already verified and free of errors.
            case R.id.bank_bind_fragment_picker_bank: {
                NetworkUtils.hideSoftInput(activity);
                this.cardNumberInput.clearFocus();
                verifyCardNumber();
                trackClick("AE00075");
                break;
            }


            case R.id.bank_bind_fragment_picker_city: {
                NetworkUtils.hideSoftInput(activity);
                this.cardNumberInput.clearFocus();
                showAreaPicker();
                trackClick("AE00076");
                break;
            }


            case R.id.bank_bind_fragment_save: {
                this.cardNumberInput.clearFocus();
                submitBankInfo();
                trackClick("AE00079");
                break;
            }


            // Opens the help page in WebActivity, using the URL read from config key
            // faq_bankcard_fail_url.
            case R.id.tv_why_fail: {
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                String url = ConfigManager.getString("faq_bankcard_fail_url");
                bundle.putString("url", url);
                AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
                trackClick("AE00078");
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user returns from settings with the camera permission granted, the
        // still-showing permission dialog is dismissed.
        if (this.permissionDialog != null) {
            if (this.permissionDialog.isShowing()
                    && ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA")
                    == 0) {
                this.permissionDialog.dismiss();
            }
        }
    }

    /**
     * Installed on the card number input in initViews; its focus callback takes no action.
     */
    private class FocusListener implements ClearEditText.FocusListener {
        @Override
        public void onFocusChanged(View v, boolean hasFocus) {
        }
    }
}
