/*
 * Lets the user bind a bank card or change the saved one. A card number is typed in or read by the
 * camera OCR flow, then sent to BankService for verification; the bank code that comes back fills
 * in the bank name, and a province/city choice completes the form before saveBankCard submits it.
 * Server replies arrive later through onMessage, which fills in the bank name, records an error
 * that checkCardNumberInput replays for the same number, or on a successful save writes the local
 * BankUserRrecord and closes the page. The pickers, the message handler and submission all share
 * cardNumber, bankCode, province and city, while the saved* fields hold the bound card so that
 * edits can enable the save button. initViews must run before initData, because initData and
 * showSavedBankCard write into the views it looks up.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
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
import com.evsania.hcreditlow.activity.BankORCResultActivity;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.adapter.BankSuperAdapter;
import com.evsania.hcreditlow.api.bank.data.BankInfoResult;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AreaRecord;
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.AddSpaceTextWatcher;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.FullyGridLayoutManager;
import com.evsania.hcreditlow.helper.OnResultListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.DurationEvent;
import com.evsania.hcreditlow.model.UserInfo;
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
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.List;

/**
 * Fragment that inflates its root view once and reuses it; it is its own click listener, so every
 * tappable view wired in initViews routes to onClick.
 */
public class AddBankMyFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Cached in onCreateView and used as the context for dialogs, pickers, intents and keyboard
     * hiding.
     */
    private Activity activity;
    private View rootView;

    private BankService bankService;

    private ClearEditText cardNumberInput;
    private TextView bankNameView, cityView, saveButton;
    private RecyclerView banksRecycler;

    private BankPickerDialog bankPicker;
    private BankSuperAdapter bankAdapter;
    private List<BankRecord> bankRecords;

    private CityPickerDialog cityPicker;
    private List<AreaRecord> provinces, cities;
    private BankUserRrecord bankUserRecord;

    /**
     * The saved* values start as empty strings so that the equals calls in isBankChanged and the
     * change listeners never see null. They stay empty when no card is saved, which keeps those
     * listeners from enabling the save button.
     */
    private String bankName, cardNumber, savedBankName = "",
            savedCardNumber = "", province, city, bankCode, savedCity = "";
    /**
     * Never reassigned here; it is sent as banktype, stored in the local record and passed to the
     * adapter. The local bankType in onMessage shadows it.
     */
    private int bankType = 1;

    /**
     * Started in startOcrCapture and handed to the capture screen as the "engine" extra.
     */
    private TRECAPIImpl ocrEngine = new TRECAPIImpl();
    private AffirmCancelDialog permissionDialog;

    /**
     * Start is stamped when the capture screen is launched and end when its result returns;
     * reportOcrTrack sends both.
     */
    private long ocrStartTime, ocrEndTime;
    private CommonService2 reportService;


    /**
     * Set when initData runs and submitted as starttime, with endtime taken at submission.
     */
    private String startTime;
    private String productType;

    /**
     * Read from the "from" intent extra, -1 when absent; 2 switches on the home broadcast and the
     * VerifyActivity navigation.
     */
    private int fromType = -1;
    private boolean bindSuccess;

    /**
     * -1 means no error; 1 is a bank code the adapter lacks, 2 is a rejected card class and 3 is a
     * failed verification reply. errorMessage holds the text that checkCardNumberInput replays.
     */
    private int errorType = -1;

    private String errorMessage;

    /**
     * Looks up the views and wires listeners. The title is the add title only when the "from"
     * extra is 0; any other value, including a missing extra, shows the modify title.
     */
    private void initViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        if (activity.getIntent().getIntExtra("from", -1) == 0) {
            title.setText(R.string.bank_bind_bank_add_title);
        }else {
            title.setText(R.string.bank_bind_bank_modify_title);
        }

        cardNumberInput = (ClearEditText) rootView.findViewById(R.id.bank_binding_fragment_card_number);
        AddSpaceTextWatcher addSpaceTextWatcher = new AddSpaceTextWatcher(cardNumberInput, 23);
        addSpaceTextWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);
        addSpaceTextWatcher.setOnTextChangeListener(new AddSpaceTextWatcher.OnTextChangeListener() {
            @Override
            public void onTextChange(String s) {
                // Spaces are stripped so the bare digits are compared with savedCardNumber. The
                // button is enabled only when a card was saved and the number differs, and nothing
                // here disables it again, so typing the old number back keeps it enabled.
                String number = !TextUtils2.isBlank(s) ? s.replaceAll(" ", "") : s;
                if (!TextUtils2.isBlank(savedCardNumber) && !savedCardNumber.equals(number)){
                    saveButton.setEnabled(true);
                }
            }
        });
        bankNameView = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_bank);
        bankNameView.setOnClickListener(this);

        cityView = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_city);
        cityView.setOnClickListener(this);

        rootView.findViewById(R.id.iv_bank_binding_fragment_open_camera).setOnClickListener(this);
        rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);

        saveButton = (TextView) rootView.findViewById(R.id.bank_bind_fragment_save);
        saveButton.setOnClickListener(this);

        banksRecycler = (RecyclerView) rootView.findViewById(R.id.bank_bind_fragment_banks_recycler);

        // The keyboard is hidden on every editor action, but a lookup runs only on done or next;
        // returning true consumes every action.
        cardNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                NetworkUtils.hideKeyboard(activity);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    queryBankByNumber();
                }
                return true;
            }
        });

    }

    /**
     * Also rerun from onMessage once background area loading succeeds, so it rebuilds the adapter
     * and reads the intent again each time it runs.
     */
    private void initData() {
        startTime = String.valueOf(System.currentTimeMillis());
        productType = ConfigManager.getString("loan_product_type");

        if (activity.getIntent() != null){
            fromType = activity.getIntent().getIntExtra("from", -1);
        }
        bankAdapter = new BankSuperAdapter(bankType,productType);
        // The recycler is shown and bankRecords filled only when the adapter has items; otherwise
        // bankRecords stays null and showBankPicker returns without showing anything.
        if (bankAdapter.getAdapterItemCount() > 0) {
            banksRecycler.setVisibility(View.VISIBLE);
            banksRecycler.setLayoutManager(new FullyGridLayoutManager(activity, 3));
            banksRecycler.setAdapter(bankAdapter);

            bankRecords = bankAdapter.getBankRecords();

        }
        // Areas at datalevel 1 become provinces. Cities are queried only for the first province's
        // code at datalevel 2, so the city picker starts with that province's cities.
        provinces = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
        if (provinces == null || provinces.size() == 0) {
            // Area data is missing locally; load it in the background and reinitialize afterwards
            showMessage(R.string.base_dialog_text_loading);
            // The load runs off the UI thread and reports back through message 120, which
            // onMessage handles.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HomeDataParser.loadAreaData(new OnResultListener() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            sendMessage2(120, isSuccess);
                        }
                    });
                }
            }).start();
        } else {
            cities = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(2), provinces.get(0).areacode);
            showSavedBankCard();
        }
    }

    /**
     * Sends the capture duration as a DurationEvent only when AppSettings.maxItems is non-zero.
     */
    private void reportOcrTrack() {
        if (AppSettings.maxItems != 0) {
            DurationEvent event = new DurationEvent(ocrStartTime, ocrEndTime, 3);
            reportService.loadStatistics(event);
        }
    }

    /**
     * Stamps the user's bank-change time and persists the user; called only after a successful
     * modify.
     */
    private void updateBankChangeTime() {
        UserInfo userInfo = UserContext.getUser();
        userInfo.setTimeChangeBankNum(System.currentTimeMillis());
        UserContext.persistUser(userInfo);
    }


    /**
     * Validation runs in order: replay of a stored error, card number, bank name, city, then the
     * change check. Only when all pass does it show the submit dialog and call saveBankCard, whose
     * reply is handled in onMessage.
     */
    private void submitBankInfo() {
        if (checkCardNumberInput()) {
            cardNumber = cardNumberInput.getText().toString().trim();
            if (CollectionUtils.isEmpty(cardNumber)) {
                showToast(R.string.bank_bind_card_number_hint);
                cardNumberInput.requestFocus();
                return;
            }
            bankName = bankNameView.getText().toString();
            if (CollectionUtils.isEmpty(bankName)) {
                showToast(R.string.bank_bind_card_bank_hint);
                return;
            }
            if (CollectionUtils.isEmpty(cityView.getText().toString())) {
                showToast(R.string.bank_bind_card_city_hint);
                return;
            }

            // Rejects a submission identical to the saved card. With no saved card the saved*
            // strings are empty while the entered values are not, so this check passes.
            if (!isBankChanged(cardNumber,bankName)){
                showToast("该卡已绑定，请重新输入");
                return;
            }
            showMessage(R.string.base_dialog_text_submit);
            // Spaces are removed only after the change check, so cardNumber ends up holding bare
            // digits, which onMessage uses to build the stored record.
            cardNumber = cardNumber.replaceAll(" ", "");
            BankInfoResult bankInfo = new BankInfoResult(bankCode, cardNumber, province, city);
            bankInfo.banktype = bankType;
            bankInfo.starttime = startTime;
            bankInfo.endtime = String.valueOf(System.currentTimeMillis());
            bankService.saveBankCard(bankInfo, productType);
        }
    }

    /**
     * The dialog is built once and reused; selectBank preselects the current bankCode every time
     * it opens.
     */
    private void showBankPicker() {
        if (bankRecords == null || bankRecords.size() == 0) {
            return;
        }
        if (bankPicker == null) {
            bankPicker = new BankPickerDialog(activity, bankRecords);
            bankPicker.setOnBankSelectedListener(new BankPickerDialog.OnBankSelectedListener() {
                @Override
                public void onBankSelected(String bankCode, String bankName) {
                    // The picked code replaces any code set by verification and is what submission
                    // sends.
                    AddBankMyFragment.this.bankCode = bankCode;
                    bankNameView.setText(bankName);
                    if (!TextUtils2.isBlank(savedBankName) && !savedBankName.equals(bankName)){
                        saveButton.setEnabled(true);
                    }
                }
            });
        }
        bankPicker.selectBank(bankCode);
        bankPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Built lazily from the provinces and cities loaded in initData and reused afterwards;
     * selectArea preselects the current province and city codes.
     */
    private void showCityPicker() {
        if (cityPicker == null) {
            cityPicker = new CityPickerDialog(activity, provinces, cities);
            cityPicker.setTitle(getString(R.string.bank_bind_dialog_city_title));
            cityPicker.setOnAreaSelectedListener(new CityPickerDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String pCode, String pName, String cCode, String cName) {
                    // The province code is always taken. When no city name comes back, city
                    // becomes an empty string and only the province name is shown, so a
                    // province-only choice is submitted with an empty city.
                    AddBankMyFragment.this.province = pCode;
                    if (!TextUtils2.isBlank(cName)) {
                        cityView.setText(pName + " " + cName);
                        city = cCode;
                    }else {
                        city = "";
                        cityView.setText(pName);
                    }
                    if (!TextUtils2.isBlank(savedCity) && !savedCity.equals(city)){
                        saveButton.setEnabled(true);
                    }
                }
            });
        }
        cityPicker.selectArea(province, city);
        cityPicker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Loads the first local record for the current account and fills the form and the saved*
     * copies from it. When no record exists, bankUserRecord stays null, which makes onMessage save
     * a new record instead of updating.
     */
    void showSavedBankCard() {
        List<BankUserRrecord> bankUserRrecords = BankUserRrecord.find(BankUserRrecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        if (bankUserRrecords != null && bankUserRrecords.size() > 0) {
            bankUserRecord = bankUserRrecords.get(0);
        }
        if (bankUserRecord != null) {
            cardNumber =  bankUserRecord.bankNumber;
            cardNumberInput.setText(bankUserRecord.bankNumber);
            bankNameView.setText(bankUserRecord.bankName);
            bankCode = bankUserRecord.bankCode;
            province = bankUserRecord.openProvince;
            city = bankUserRecord.openCity;

            savedBankName = bankUserRecord.bankName;
            savedCardNumber = cardNumber;
            savedCity = bankUserRecord.openCity;
            // Display names are looked up from the stored codes. If both names are empty, the
            // joined text " " trims to empty, the city view keeps its hint and the codes still
            // stay in province and city.
            String provName = RecordLookup.getAreaName(bankUserRecord.openProvince);
            String cName = RecordLookup.getAreaName(bankUserRecord.openCity);
            StringBuilder stringBuilder = new StringBuilder(provName);
            stringBuilder.append(" ").append(cName);
            if (!TextUtils2.isBlank(stringBuilder.toString().trim())) {
                cityView.setText(stringBuilder.toString());
            }
            // Puts the cursor after the filled number and drops focus and the keyboard, so the
            // form opens read-ready instead of in editing mode.
            AppUiHelper.moveCursorToEnd(cardNumberInput);
            cardNumberInput.clearFocus();
            NetworkUtils.hideKeyboard(activity);

        }
    }

    /**
     * Stores the error kind and text that checkCardNumberInput replays; (-1, null) clears them.
     */
    void setError(int errorType, String message) {
        this.errorType = errorType;
        this.errorMessage = message;
    }


    /**
     * Dispatches handler messages by what: 805306373 and 805306371 carry a DynaCommonResult,
     * 805306374 shows a network error, 805306372 reopens the bank picker, and 120 carries the
     * area-loading outcome.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 805306373) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // Any retcode other than 200 only shows the server message; the form stays as it is.
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                String accountId = UserContext.getUser().getAccountId();
                // The record is built from the current fields. An existing record is updated and
                // the change time stamped; otherwise a new one is saved.
                BankUserRrecord record = new BankUserRrecord(accountId, bankCode, cardNumber, bankName, bankType, province, city);
                if (bankUserRecord != null) {
                    showToast(R.string.bank_modify_success);
                    updateBankChangeTime();
                    record.update();
                } else {
                    showToast(R.string.bank_bind_success);
                    record.save();
                }
                if (fromType == 2){
                    AppUiHelper.sendHomeUpdateBroadcast(activity, 9);
                }
                // bindSuccess decides finishPage's path and result extra; the stored flag is
                // written before the page closes.
                bindSuccess = true;
                ConfigStore.getInstance().put("IS_ADD_MY_BANK_FINISH", true);
                finishPage();

            }
        } else if (msg.what == 805306374) {
            showToast(R.string.base_network_error);
        } else if (msg.what == 805306371) {
            // A failed reply is stored as error 3, so checkCardNumberInput blocks resending the
            // same number and shows this message instead.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
                setError(3,result.msg);
            } else {
                // If the reply has no data object, code stays empty and the card type stays 1, so
                // the flow goes straight to the hasBankCode check.
                String code = "";
                int bankType = 1;
                ResultItem data = (ResultItem) result.data.get("data");

                if (data != null){
                    code = data.getString("bankcode");
                    bankType = data.getInt("cardType");
                }


                // Card type 2 is refused: the bank name is cleared back to its hint and error 2 is
                // stored for the current number.
                if (bankType == 2) {
                    String bankClass = getString(R.string.bank_card_info_bank_class_tips);
                    setError(2,bankClass);
                    showToast(bankClass);
                    bankNameView.setText("");
                    bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
                    return;
                }
                // A code the adapter does not list is refused the same way, with error 1.
                if (!bankAdapter.hasBankCode(code)) {
                    String bankCode = getString(R.string.bank_card_info_bank_code_tips);
                    setError(1,bankCode);
                    showToast(bankCode);
                    bankNameView.setText("");
                    bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
                    return;
                }
                // On success the adapter supplies the display name, the code becomes the one
                // submitted, and any stored error is cleared.
                bankNameView.setText(bankAdapter.getBankNameByCode(code));
                this.bankCode = code;
                setError(-1,null);

            }


        } else if (msg.what == 805306372) {
            // Clearing the last sent number makes the next queryBankByNumber send a new request
            // even for the same digits; meanwhile the picker allows a manual choice.
            cardNumber = null;
            showBankPicker();
        } else if (msg.what == 120) {
            // msg.obj is the Boolean from loadAreaData. On success initData runs again and now
            // finds the provinces; on failure the activity closes because the city picker cannot
            // work without areas.
            boolean isSuccess = (boolean) msg.obj;
            if (isSuccess) {
                dismissLoading();
                initData();
            } else {
                showToast("初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        }
    }

    /**
     * True when the bank name field, the city code or the space-free number differs from the saved
     * card. It reads this.bankName, which submitBankInfo has just set from the view.
     */
    boolean isBankChanged(String  cardNumber,String bankName){
        return  !savedBankName.equals(this.bankName) ||
                !savedCity.equals(city) || !cardNumber.replaceAll(" ","").equals(savedCardNumber) ;

    }

    /**
     * When fromType is 2, a successful bind opens VerifyActivity with 10 before finishing. Every
     * other entry finishes with RESULT_OK, even after back, so callers must read the isSuccess
     * extra rather than the result code.
     */
    void finishPage() {
        NetworkUtils.hideKeyboard(activity);
        if (fromType == 2) {
            if (bindSuccess) {
                FragmentNavigator.startActivity(activity, VerifyActivity.class, 10);
                activity.finish();
            } else {
                activity.finish();
            }
        }else {
            Intent intent = new Intent();
            intent.putExtra("isSuccess",bindSuccess);
            activity.setResult(Activity.RESULT_OK,intent);
            activity.finish();
        }
    }

    /**
     * Runs on IME done/next and on a tap on the bank name. A stored error for the same number
     * stops it first, and a blank field only prompts for input.
     */
    void queryBankByNumber() {
        if (checkCardNumberInput()) {
            String cardNumber = cardNumberInput.getText().toString().trim();
            if (TextUtils2.isBlank(cardNumber)) {
                showToast(R.string.bank_bind_card_number_hint);
                cardNumberInput.requestFocus();
                return;
            }
            cardNumber = cardNumber.replaceAll(" ", "");
            // this.cardNumber holds the last number sent for verification (cleared when the request
            // fails). Repeating the same number opens the bank picker instead of sending a second
            // request. After showSavedBankCard it holds the saved number, so an unchanged saved
            // card goes straight to the picker.
            if (!cardNumber.equals(this.cardNumber)) {
                this.cardNumber = cardNumber;
                bankService.sendBankVerification(this.cardNumber, 1,productType);
            } else {
                showBankPicker();
            }
        }
    }

    /**
     * Back goes through finishPage, so the result intent is set even when nothing was bound.
     */
    @Override
    public void onBackPressed() {
        finishPage();
    }

    /**
     * Obtains the services used for verification, submission and OCR duration reporting.
     */
    @Override
    protected void initView() {
        bankService = ServiceRegistry.getService(BankService.class);
        reportService = ServiceRegistry.getService(CommonService2.class);

    }

    /**
     * Built once; its OK button opens the app's system settings so the camera permission can be
     * granted by hand.
     */
    void showCameraPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appSettingsIntent = AppUiHelper.createAppSettingsIntent(activity);
                    startActivity(appSettingsIntent);
                }
            });
        }
        permissionDialog.show();
    }

    /**
     * Dismisses a showing dialog before teardown, since a dialog still attached to a destroyed
     * activity's window leaks it.
     */
    @Override
    public void onDestroy() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Engine start-up failures only produce a toast; the capture screen is configured through
     * CaptureActivity's static fields and launched afterwards in every case, with c_3 as the
     * request code.
     */
    void startOcrCapture() {
        TStatus ts = ocrEngine.TR_StartUP(activity, ocrEngine.TR_GetEngineTimeKey());
        if (ts == TStatus.TR_TIME_OUT) {
            showToast("OCR 引擎过期");
        } else if (ts == TStatus.TR_FAIL) {
            showToast("OCR 引擎初始化失败");
        } else if (ts == TStatus.TR_BUILD_ERR) {
            showToast("OCR 引擎绑定失败");
        }
        CaptureActivity.b_3 = TengineID.TIDBANK;
        CaptureActivity.h = "";
        Intent bankcardIntent = new Intent(activity, CaptureActivity.class);
        bankcardIntent.putExtra("engine", ocrEngine);
        startActivityForResult(bankcardIntent, CaptureActivity.c_3);
        ocrStartTime = System.currentTimeMillis();
    }

    /**
     * Returns false and replays the stored message when the bare number equals the last sent
     * number and an error is recorded; otherwise it clears the error. For example, after a
     * code-not-listed reply for a number, tapping the bank name again with the same digits only
     * shows the message, while changing one digit clears the error and lets the lookup run.
     */
    boolean checkCardNumberInput() {
        String number = cardNumberInput.getText().toString().trim().replaceAll(" ", "");
        if (number.equals(this.cardNumber) && errorType != -1) {
            showToast(errorMessage);
            return false;
        } else {
            errorType = -1;
            errorMessage = "";
        }
        return true;
    }

    /**
     * Results without data are ignored. A capture result whose request and result codes both equal
     * c_3 goes to BankORCResultActivity with request 110, and the capture duration is reported.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data) {
            return;
        }
        if (resultCode == CaptureActivity.c_3 && requestCode == CaptureActivity.c_3) {
            Intent it = new Intent(activity, BankORCResultActivity.class);
            CardInfo cardInfo = (CardInfo) data.getSerializableExtra("cardinfo");
            it.putExtra("EXTRA_KEY_RESULT", cardInfo);
            startActivityForResult(it, 110);
            ocrEndTime = System.currentTimeMillis();
            reportOcrTrack();
        } else if (resultCode != TRCardScan.n) {
            if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
                final String bankNumber = data.getStringExtra("bankNumber").replaceAll(" ", "");
                cardNumberInput.setText(bankNumber);
                AppUiHelper.moveCursorToEnd(cardNumberInput);
                String bankClass = data.getStringExtra("bankClass");
                // A card read as the credit-card class is refused like verification's card type 2:
                // no request is sent and error 2 is stored.
                if ("贷记卡".equals(bankClass)) {
                    String climit = getString(R.string.bank_card_info_bank_class_tips);
                    setError(2,climit);
                    showToast(climit);
                    bankNameView.setText("");
                    bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
                }else {
                    // The number is recorded as last sent before the request, so a later lookup
                    // with the same digits opens the picker instead. Verification is posted 300 ms
                    // later on the fragment's handler.
                    this.cardNumber = bankNumber;
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bankService.sendBankVerification(bankNumber, 1,productType);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Each tap runs its action first and then records its tracking event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00199");
                break;
            case R.id.iv_bank_binding_fragment_open_camera:
                NetworkUtils.hideKeyboard(activity);
                // Without the camera permission a request with code 6 is made, and capture starts
                // later from onRequestPermissionsResult; with it, capture starts at once.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                             new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    startOcrCapture();
                }
                trackClick("AE00200");
                break;
            // The bank name tap either verifies a new number or, for the last sent number, opens
            // the picker through queryBankByNumber.
            case R.id.bank_bind_fragment_picker_bank:
                NetworkUtils.hideKeyboard(activity);
                cardNumberInput.clearFocus();
                queryBankByNumber();
                trackClick("AE00201");
                break;
            case R.id.bank_bind_fragment_picker_city:
                NetworkUtils.hideKeyboard(activity);
                cardNumberInput.clearFocus();
                showCityPicker();
                trackClick("AE00202");
                break;
            case R.id.bank_bind_fragment_save:
                cardNumberInput.clearFocus();
                submitBankInfo();
                trackClick("AE00203");
                break;
            // Opens the help page whose URL comes from the "faq_bankcard_fail_url" config value.
            case R.id.tv_why_fail:
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigManager.getString("faq_bankcard_fail_url"));
                AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
                trackClick("AE00204");
                break;
        }
    }

    /**
     * The first call inflates the view and runs initViews then initData. Later calls detach the
     * cached view from its old parent before returning it, because Android throws when a view that
     * still has a parent is added again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_bank_my,null);
            initViews();
            initData();
        }else {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null){
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Handles only request 6. An empty result, which happens when the request is interrupted, is
     * ignored. A permanent denial shows the settings dialog, any other denial asks again, and a
     * grant starts capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 6) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                String permission = permissions[0];
                if (PermissionHelper.isPermanentlyDenied(activity, permission)) {
                    showCameraPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(activity,
                             new String[]{Manifest.permission.CAMERA}, 6);
                }
            } else {
                startOcrCapture();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * After the user returns from settings, the dialog is dismissed if the camera is now granted;
     * capture is not started automatically.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != permissionDialog && permissionDialog.isShowing()) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.dismiss();
            }
        }
    }
}
