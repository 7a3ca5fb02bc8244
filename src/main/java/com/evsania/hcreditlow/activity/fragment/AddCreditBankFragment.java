/*
 * Runs the screen for entering a credit card: the card number (typed or read by the camera OCR
 * flow), the issuing bank, the expiry and the monthly repayment day, then sends them to
 * BankService to save. Pressing done on the number, or tapping the bank field, sends a lookup. Its
 * reply comes back through onMessage, which fills the bank name or stores an error in errorType
 * and ocrMessage. onBackPressedCheck reads that error state before each lookup or submit, and
 * blocks while the same rejected number is still entered. The camera path runs permission check,
 * startOcrCapture, CaptureActivity, BankORCResultActivity, then onActivityResult, which starts the
 * lookup itself.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.evsania.hcreditlow.dao.BankRecord;
import com.evsania.hcreditlow.helper.AddSpaceTextWatcher;
import com.evsania.hcreditlow.helper.FullyGridLayoutManager;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.model.DurationEvent;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.presenter.bank.BankService;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.BankPickerDialog;
import com.evsania.hcreditlow.view.ClearEditText;
import com.evsania.hcreditlow.view.DatePickerPopup;
import com.evsania.hcreditlow.view.DayPickerPopup;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.Calendar;
import java.util.List;

public class AddCreditBankFragment extends BasicFragment  implements View.OnClickListener {

    /**
     * Card number input. Its text carries spaces inserted by the watcher, so every read strips
     * spaces before comparing or sending.
     */
    private ClearEditText etCardNumber;
    private TextView tvBankName;
    private TextView tvValidity;
    private TextView tvRepayDay;
    private View rootView;
    /**
     * Milliseconds when the form was first built. It is sent as starttime with the save request,
     * next to an endtime taken at submit.
     */
    private String startTime;
    private BankPickerDialog bankPopup;

    /**
     * ocrStartTime is set when the camera screen opens and bindStartTime when the OCR result
     * screen opens. uploadBindStat sends both as one DurationEvent.
     */
    private long ocrStartTime;
    private long bindStartTime;

    private String productType;
    private Activity activity;
    private BankService bankPresenter;
    private CommonService2 loanPresenter;

    private BankSuperAdapter bankAdapter;
    private RecyclerView rvBanks;

    /**
     * Last number sent for lookup, without spaces. It is set to null after the 805306372 message
     * so the next press looks up again. submit overwrites it with the field text.
     */
    private String cardNumber;
    private String bankName;
    private String validity;
    private String repayDay;
    /**
     * Code of the chosen bank, set from bankInfo, a successful lookup or the picker. It is sent as
     * bankno.
     */
    private String bankCode;

    /**
     * Banks shown in the grid, also used as the picker's list. It stays null when the adapter has
     * no items, and then showBankPicker returns without showing anything.
     */
    private List<BankRecord> bankRecords;

    /**
     * 用户主动输入错误类型：
     * -1：无错误
     * 1：银行不在支持列表
     * 2：储蓄卡
     * 3：卡信息查询失败
     */
    private int errorType = -1;
    /**
     * Message repeated by onBackPressedCheck while errorType is not -1.
     */
    private String ocrMessage;
    private AffirmCancelDialog permissionDialog;
    // 页面来源，取自 intent 的 from
    private int fromType=-1;

    /**
     * Set only after a save reply with retcode 200. It decides where finishWithResult goes and is
     * returned as isSuccess.
     */
    private boolean cardAdded;
    /**
     * 银行卡类型：
     * 1：借记卡
     * 2：信用卡
     */
    private int bankType=2;
    /**
     * Card passed in the intent under bankinfo. A non-blank id prefills the form and makes submit
     * send that id with operateType 4.
     */
    private BankInfo bankInfo;

    /**
     * One engine instance for the fragment's lifetime. It is started on every capture and passed
     * to CaptureActivity in the intent.
     */
    private TRECAPIImpl ocrEngine  = new TRECAPIImpl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once and kept in rootView, so initViews and
        // initData run once per fragment instance. On later calls the kept view is detached from
        // its old parent first, because Android refuses to add a view that still has a parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_credit_card, null);
            initViews();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    private void initViews() {
        //初始化头部
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.credit_card_add_page_title);

        etCardNumber = (ClearEditText) rootView.findViewById(R.id.et_credit_card);
        //添加文本格式化，限制字数
        AddSpaceTextWatcher textWatcher = new AddSpaceTextWatcher(etCardNumber, 23);
        textWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);
        // The listener set here does nothing on focus change.
        etCardNumber.setClearEditTextFocusListener(new EmptyFocusListener());

        tvValidity = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_validity);
        tvValidity.setOnClickListener(this);

        tvRepayDay = (TextView) rootView.findViewById(R.id.tv_select_due_date);
        tvRepayDay.setOnClickListener(this);

        tvBankName = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_bank);
        tvBankName.setOnClickListener(this);

        rootView.findViewById(R.id.iv_bank_binding_fragment_open_camera).setOnClickListener(this);
        rootView.findViewById(R.id.add_credit_card_button).setOnClickListener(this);
        rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);

        rvBanks = (RecyclerView) rootView.findViewById(R.id.bank_bind_fragment_banks_recycler);

        // Hides the keyboard on any editor action, but starts a lookup only for done or next.
        // Returning true consumes every action.
        etCardNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                NetworkUtils.hideSoftInput(activity);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    checkAndQueryBank();
                }
                return true;
            }
        });
        TextView bankTips = (TextView) rootView.findViewById(R.id.tv_supper_credit_bank_list_tips);
        String tip = String.format(getString(R.string.credit_card_support_bank_title), getString(R.string.credit_card_span_bank_text));
        SpannableString spannableString = new SpannableString(tip);
        // Only the last 7 characters of the formatted tip are clickable. A tip shorter than 7
        // characters would give a negative start, and setSpan would throw.
        spannableString.setSpan(new CreditListSpan(), tip.length() - 7, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bankTips.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        bankTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initView() {
        bankPresenter = ServiceRegistry.getService(BankService.class);
        loanPresenter = ServiceRegistry.getService(CommonService2.class);
    }

    /**
     * Reads the origin and the card to edit from the host activity's intent, fills the bank grid,
     * then prefills fields when bankInfo has a non-blank id.
     */
    private void initData() {
        startTime = String.valueOf(System.currentTimeMillis());
        productType = ConfigManager.getConfig("loan_product_type");
        if (activity.getIntent() != null) {
            fromType = activity.getIntent().getIntExtra("from", -1);
            bankInfo = (BankInfo) activity.getIntent().getSerializableExtra("bankinfo");
        }
        bankAdapter = new BankSuperAdapter(bankType, productType);
        // With an empty adapter the grid keeps its layout visibility and bankRecords stays null.
        if (bankAdapter.getAdapterItemCount() > 0) {
            rvBanks.setVisibility(View.VISIBLE);
            rvBanks.setLayoutManager(new FullyGridLayoutManager(activity, 3));
            rvBanks.setAdapter(bankAdapter);

            bankRecords = bankAdapter.getBankRecords();
        }
        // 设置默认值
        if(bankInfo!=null&&TextUtils2.isNotBlank(bankInfo.id)) {
            if (TextUtils2.isNotBlank(bankInfo.banknumber)) {
                etCardNumber.setText(bankInfo.banknumber);
                AppUiHelper.moveCursorToEnd(etCardNumber);
            }
            // The bank is prefilled only when both name and code are present, so the label never
            // shows a name without a bankCode behind it.
            if (TextUtils2.isNotBlank(bankInfo.bankname)
                    && TextUtils2.isNotBlank(bankInfo.bankcode)) {
                bankCode = bankInfo.bankcode;
                tvBankName.setText(bankInfo.bankname);
            }
            // The first four digits are taken as the year and the next two as the month, shown as
            // year年month月. That is the form checkValidity later parses.
            String validityday = bankInfo.validityday;
            if (TextUtils2.isNotBlank(validityday)
                    && TextUtils2.isInteger(validityday)
                    && validityday.length() >= 6) {
                String year = validityday.substring(0, 4);
                String month = validityday.substring(4, 6);
                tvValidity.setText(year + "年" + month + "月");
            }
            // Prefilling repayDay as well as the label matters, because submit checks the field,
            // not the label.
            if (TextUtils2.isNotBlank(bankInfo.repayday)) {
                repayDay = bankInfo.repayday;
                tvRepayDay.setText("每月" + repayDay + "日");
            }
        }
    }

    void checkAndQueryBank() {
        if (onBackPressedCheck()) {
            String cardNumber = etCardNumber.getText().toString().trim();
            if (TextUtils2.isBlank(cardNumber)) {
                showToast(R.string.credit_card_number_null_error);
                etCardNumber.requestFocus();
            } else {
                String bankNumberTemp = cardNumber.replaceAll(" ", "");
                // A lookup runs only when the number differs from the last one looked up (a failed
                // lookup is forgotten). Pressing again with the same number opens the bank picker
                // instead. The lookup result arrives in onMessage.
                if (!bankNumberTemp.equals(this.cardNumber)) {
                    this.cardNumber = bankNumberTemp;
                    bankPresenter.sendBankVerification(this.cardNumber, 2, productType);
                } else {
                    showBankPicker();
                }
            }
        }
    }

    //卡号未变且上次校验出错时提示错误并拦截
    boolean onBackPressedCheck() {
        if (etCardNumber.getText().toString().trim().replaceAll(" ", "").equals(cardNumber)
                && errorType != -1) {
            showToast(ocrMessage);
            return false;
        }
        errorType = -1;
        ocrMessage = "";
        return true;
    }

    /**
     * Stores the error state that onBackPressedCheck reads. -1 with a null message clears it.
     */
    void setOcrError(int errorCode, String msg) {
        errorType = errorCode;
        ocrMessage = msg;
    }

    /**
     * A new popup is built on each call. The chosen day is kept in repayDay, which submit
     * requires.
     */
    void showDueDatePicker() {
        DayPickerPopup popupWindow = new DayPickerPopup(activity);
        popupWindow.setOnDaySelectedListener(new DayPickerPopup.OnDaySelectedListener() {
            @Override
            public void onDaySelected(String day) {
                repayDay = day;
                tvRepayDay.setText("每月" + day + "日");
                popupWindow.dismiss();
            }
        });
        popupWindow.dimBackground();
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showBankPicker() {
        // Returns without any feedback when there are no bank records.
        if (bankRecords == null || bankRecords.size() == 0) return;
        // The dialog is built once and reused. selectBank marks the current bankCode before each
        // showing. Picking a bank sets bankCode and the label but leaves errorType as it was.
        if (bankPopup == null) {
            bankPopup = new BankPickerDialog(activity, bankRecords);
            bankPopup.setOnBankSelectedListener(new BankPickerDialog.OnBankSelectedListener() {
                @Override
                public void onBankSelected(String code, String bankName) {
                    bankCode = code;
                    tvBankName.setText(bankName);
                }
            });
        }
        bankPopup.selectBank(bankCode);
        bankPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showValidityPicker() {
        // The popup's date string goes straight into tvValidity. submit reads it back from there,
        // and checkValidity splits it on 年 and 月.
        DatePickerPopup popupWindow = new DatePickerPopup(activity);
        popupWindow.setOnDateSelectedListener(new DatePickerPopup.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                tvValidity.setText(date);
            }
        });
        popupWindow.dimBackground();
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            // Both the request and the result code must equal CaptureActivity.c_3. The OCR-to-bind
            // duration is uploaded as soon as the confirmation screen starts.
            if (resultCode == CaptureActivity.c_3&&requestCode== CaptureActivity.c_3) {
                CardInfo cardInfo = (CardInfo) intent.getSerializableExtra("cardinfo");
                Intent resultIntent = new Intent(activity, BankORCResultActivity.class);
                resultIntent.putExtra("EXTRA_KEY_RESULT", cardInfo);
                startActivityForResult(resultIntent, 110);
                bindStartTime = System.currentTimeMillis();
                uploadBindStat();
            } else if (resultCode != TRCardScan.n && requestCode == 110 && resultCode == Activity.RESULT_OK) {
                final String bankNumber = intent.getStringExtra("bankNumber").replaceAll(" ", "");
                etCardNumber.setText(bankNumber);
                AppUiHelper.moveCursorToEnd(etCardNumber);

                // Any bankClass other than the debit-card label clears the error and starts the
                // lookup. cardNumber is set first, so a later press with the same number opens the
                // picker instead of looking up again. The lookup is posted on the fragment's
                // handler 300 ms later.
                if (!"借记卡".equals(intent.getStringExtra("bankClass"))) {
                    setOcrError(-1, null);
                    this.cardNumber = bankNumber;
                    getHandler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    bankPresenter.sendBankVerification(bankNumber, 2, productType);
                                }
                            }, 300);
                } else {
                    // A debit card stores errorType 2 with its message and empties the bank label,
                    // so the hint shows again.
                    String message = getString(R.string.credit_card_bank_class_tips);
                    setOcrError(2, message);
                    showToast(message);
                    tvBankName.setText("");
                    tvBankName.setHint(R.string.bank_bind_card_bank_hint_tip);
                }
            }
        }
    }

    /**
     * Sends the time from capture start to confirmation-screen start as a DurationEvent of type 3,
     * only when AppSettings.maxItems is non-zero.
     */
    private void uploadBindStat() {
        if (AppSettings.maxItems != 0) {
            DurationEvent event = new DurationEvent(ocrStartTime, bindStartTime, 3);
            loanPresenter.loadStatistics(event);
        }
    }

    void showCameraPermissionDialog() {
        // Built once. Its button opens the app's settings screen. onResume closes the dialog once
        // camera permission is granted.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppUiHelper.createAppSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        permissionDialog.show();
    }

    @Override
    public void onDestroy() {
        // Closed here so the dialog is not left on screen after the fragment is destroyed.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 检查权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //权限检测
        if (requestCode == 6) {
            // Android delivers empty result arrays when a permission request is interrupted, and
            // that case is ignored.
            if (grantResults.length == 0) {
                return;
            }
            // Code 6 matches the request made from the camera button in onClick.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //用户选择了拒绝且不再提示
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showCameraPermissionDialog();
                } else {
                    //重新申请相机权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                }
            } else {
                startOcrCapture();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts the engine with its own time key and shows a toast for the timeout, failure and
     * bind-error statuses.
     */
    void startOcrCapture(){
        TStatus status;
        // 引擎启动
        status = ocrEngine.TR_StartUP(activity, ocrEngine.TR_GetEngineTimeKey());
        if (status == TStatus.TR_TIME_OUT) {
            showToast("OCR 引擎过期");
        } else if (status == TStatus.TR_FAIL) {
            showToast("OCR 引擎初始化失败");
        } else if (status == TStatus.TR_BUILD_ERR) {
            showToast("OCR 引擎绑定失败");
        }
        // Static fields of CaptureActivity are set before each start: b_3 to the bank-card engine
        // id and h to an empty string.
        CaptureActivity.b_3 = TengineID.TIDBANK;
        CaptureActivity.h = "";
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("engine", ocrEngine);
        // 进入拍照界面
        this.startActivityForResult(intent, CaptureActivity.c_3);
        // The start time is taken after the launch call. uploadBindStat pairs it with
        // bindStartTime.
        ocrStartTime = System.currentTimeMillis();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Covers the return from the settings screen: if camera permission was granted there, the
        // settings dialog is closed.
        if (permissionDialog != null
                && permissionDialog.isShowing()
                && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)) {
            permissionDialog.dismiss();
        }
    }


    /**
     * 有效期校验
     */
    boolean checkValidity() {

        // validity was set by submit from tvValidity. A label of the form YYYY年MM月 becomes YYYY-MM
        // and splits into year and month parts. submit's later cleanup relies on this changed
        // value.
        validity = validity.replaceAll("年", "-");
        validity = validity.replaceAll("月", "");
        String[] validityStrs = validity.split("-");
        int year = DateUtils.getCalendarField(Calendar.YEAR);
        int month = DateUtils.getCalendarField(Calendar.MONTH);
        // A later year passes outright and an earlier year fails. Otherwise only the month is
        // compared with the current month field: earlier fails, later passes, and equal fails
        // with a separate message.
        if (Integer.parseInt(validityStrs[0]) > year) {
            return true;
        } else if (Integer.parseInt(validityStrs[0]) < year) {
            showToast(R.string.credit_card_validity_error_hit_1);
        } else if (Integer.parseInt(validityStrs[1]) < month) {
            showToast(R.string.credit_card_validity_error_hit_1);
        } else if (Integer.parseInt(validityStrs[1]) > month) {
            return true;
        } else {
            showToast(R.string.credit_card_validity_error_hit_2);
        }
        return false;
    }

    @Override
    protected void onMessage(Message msg) {
        // The base call handles the shared server codes and also dismisses the loading dialog that
        // submit shows.
        super.onMessage(msg);
        // For 805306373, retcode 200 marks the card as added and leaves through finishWithResult.
        // Any other retcode shows the server's msg and keeps the form open.
        if (msg.what == 805306373) {
            DynaCommonResult response = (DynaCommonResult)msg.obj;
            if (200 != response.retcode) {
                showToast(response.msg);
            } else {
                cardAdded = true;
                showToast("信用卡已添加成功");
                finishWithResult();
            }
        } else if (msg.what == 805306374) {
            showToast(R.string.base_network_error);
        } else if (msg.what == 805306371) {
            DynaCommonResult response = (DynaCommonResult)msg.obj;
            String bankCode="";
            int cardType = 2;
            if (200 != response.retcode) {
                String errorMessage = response.msg;
                showToast(errorMessage);
                // cardNumber still holds the looked-up number. Storing errorType 3 therefore makes
                // onBackPressedCheck block that same number until it is edited.
                setOcrError(3, errorMessage);
            } else {
                ResultItem item = (ResultItem)response.data.get("data");
                if (item != null) {
                    bankCode = item.getString("bankcode");
                    cardType = item.getInt("cardType");
                }
                // Order matters: a debit card (cardType 1) is rejected before bank support is
                // checked, so it gets error 2 rather than 1.
                if (cardType == 1) {
                    String errorMessage = getString(R.string.credit_card_bank_class_tips);
                    setOcrError(2, errorMessage);
                    showToast(errorMessage);
                    tvBankName.setText("");
                    tvBankName.setHint(R.string.bank_bind_card_bank_hint_tip);
                } else if (!bankAdapter.hasBankCode(bankCode)) {
                    String errorMessage = getString(R.string.credit_card_bank_credit_tips);
                    setOcrError(1, errorMessage);
                    showToast(errorMessage);
                    tvBankName.setText("");
                    tvBankName.setHint(R.string.bank_bind_card_bank_hint_tip);
                } else {
                    // On success the label shows the adapter's name for the code and the error is
                    // cleared. A later press with this number opens the picker.
                    tvBankName.setText(bankAdapter.getBankNameByCode(bankCode));
                    this.bankCode = bankCode;
                    setOcrError(-1, null);
                }
            }
        } else if (msg.what == 805306372) {
            // cardNumber is cleared so the next press looks up again, and the picker opens for a
            // manual choice.
            cardNumber = null;
            showBankPicker();
        }
    }


    void finishWithResult() {
        // From origin 2 the app goes on to VerifyActivity (with 10) only after a successful add.
        // Every other origin returns RESULT_OK with isSuccess set to cardAdded. Each path finishes
        // the activity.
        NetworkUtils.hideSoftInput(activity);
        if (fromType == 2) {
            if (cardAdded) {
                FragmentNavigator.startActivity(activity, VerifyActivity.class, 10);
                activity.finish();
            } else {
                activity.finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("isSuccess", cardAdded);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private void submit() {
        // Checks the fields in order: number, bank name, expiry (present and accepted by
        // checkValidity), repayment day. The first failure shows its toast and stops.
        if (onBackPressedCheck()) {
            // cardNumber now holds the trimmed field text, spaces included, until they are
            // stripped just before the request is built. An early return leaves it in that form,
            // so the next checkAndQueryBank sees a different number and looks up again.
            cardNumber = etCardNumber.getText().toString().trim();
            if (TextUtils2.isBlank(cardNumber)) {
                showToast(R.string.credit_card_number_null_error);
                etCardNumber.requestFocus();
                return;
            }
            bankName = tvBankName.getText().toString();
            // Rejected lookups set the label to an empty string, so this check also stops a submit
            // after such a rejection.
            if(TextUtils2.isBlank(bankName)){
                showToast(R.string.bank_bind_card_bank_hint);
                return;
            }
            validity = tvValidity.getText().toString();
            if (TextUtils2.isBlank(validity)) {
                showToast(R.string.credit_card_validity_error_hit);
                return;
            } else {
                if (true != checkValidity()) {
                    return;
                }
            }
            if (TextUtils2.isBlank(repayDay)) {
                showToast(R.string.credit_card_repay_error_hit);
                return;
            }

            // The loading dialog stays up until the reply reaches onMessage, where the base class
            // dismisses it.
            showMessage(R.string.base_dialog_text_submit);
            cardNumber = cardNumber.replaceAll(" ", "");

            BankInfoResult info=new BankInfoResult();
            // A passed-in card with a non-blank id is sent with that id and operateType 4.
            // Otherwise operateType is 2.
            if(bankInfo!=null&&TextUtils2.isNotBlank(bankInfo.id)){
                info.id = bankInfo.id;
                info.operateType=4;
            }else{
                info.operateType = 2;
            }
            // The card number goes in bankcode and the bank code in bankno.
            info.bankcode = cardNumber;
            info.bankname = bankName;
            info.bankno = bankCode;
            info.banktype = bankType;
            info.repayday = repayDay;
            // checkValidity has already turned validity into YYYY-MM, so removing the dash leaves
            // YYYYMM. That is the same digit form initData reads back.
            info.validityday = validity.replaceAll("年", "").replaceAll("月", "").replace("-", "");
            info.starttime=startTime;
            info.endtime = String.valueOf(System.currentTimeMillis());

            // The reply comes back to onMessage under 805306373.
            bankPresenter.saveBankCard(info, productType);
        }
    }


    /**
     * Opens the supported-card list page in WebActivity, adding captype to the URL when
     * productType is not blank.
     */
    private class CreditListSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "支持借款信用卡");
            String url = ConfigManager.getConfig("credit_card_list_url");
            bundle.putString("url", TextUtils2.isNotBlank(productType) ? url + "?captype=" + productType : url);
            AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
            trackClick("AE00045");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set. Because super is not called, ClickableSpan's default
            // underline is not applied.
            ds.setColor(getResources().getColor(R.color.blue_general_lable));
        }
    }

    private class EmptyFocusListener implements ClearEditText.FocusListener {
        @Override
        public void onFocusChanged(View v, boolean hasFocus) {
        }
    }

    // 处理返回
    @Override
    public void onBackPressed() {
        // Back leaves the same way as after a save, so the caller still receives isSuccess.
        finishWithResult();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00038");
                break;
            case R.id.iv_bank_binding_fragment_open_camera:
                NetworkUtils.hideSoftInput(activity);
                etCardNumber.clearFocus();

                // With permission already granted the capture starts at once. Otherwise the
                // request uses code 6, which onRequestPermissionsResult answers.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat
                        .checkSelfPermission(activity, Manifest.permission.CAMERA)) {
                    startOcrCapture();
                } else {  //  检查相机的权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                }
                trackClick("AE00039");
                break;

            case R.id.bank_bind_fragment_picker_bank:
                etCardNumber.clearFocus();
                NetworkUtils.hideSoftInput(activity);
                // Tapping the bank field looks the number up first. Only a repeat press with an
                // unchanged number opens the picker.
                checkAndQueryBank();

                trackClick("AE00040");
                break;

            case R.id.tv_why_fail:
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", ConfigManager.getConfig("faq_bankcard_fail_add_url"));
                AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
                trackClick("AE00044");
                break;

            case R.id.bank_bind_fragment_picker_validity:
                NetworkUtils.hideSoftInput(activity);
                etCardNumber.clearFocus();
                showValidityPicker();
                trackClick("AE00041");
                break;

            case R.id.tv_select_due_date:
                NetworkUtils.hideSoftInput(activity);
                etCardNumber.clearFocus();
                showDueDatePicker();
                trackClick("AE00042");
                break;

            case R.id.add_credit_card_button:
                etCardNumber.clearFocus();
                submit();
                trackClick("AE00043");
                break;
        }
    }

}
