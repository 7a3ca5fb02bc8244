/*
 * Lets the user pick one of their bank cards and a loan purpose, request an SMS code, and submit a
 * loan application. onCreateView inflates the layout once, reads a stored home-status snapshot and
 * the intent extras, then starts a card query. Presenter replies arrive as messages in onMessage,
 * which fills the card list, starts the SMS countdown, opens the password dialog or finishes the
 * activity. The pickers, the SMS request and the submit checks share selectedBank,
 * selectedBankNumber, selectedPurpose and bankCards. A six-digit password entered in the password
 * dialog sends the final application with the SMS code still typed in the input field.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.presenter.account.LoanContract;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.CashPurposeRecord;
import com.evsania.hcreditlow.dao.DrawingsErrorRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;
import com.evsania.hcreditlow.utils.ExpiryDateChecker;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.utils.SmsCodeTimer;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.BankPickerDialog2;
import com.evsania.hcreditlow.view.CashPurposePickerPopup;
import com.evsania.hcreditlow.view.PasswordInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every clickable view in the layout is routed through the single onClick below by view id.
 */
public class ReplaceCreditFragment extends BaseHomeFragment implements OnClickListener{
	private TextView bankInfoView;
	private TextView useMoneyView;
	private EditText mobileCodeInput;
	private TextView getCodeView;
	private View rootView;
	/**
	 * The three presenters are fetched in initView; their results come back as messages to
	 * onMessage, not as return values.
	 */
	private HomeView bankCardPresenter;
	private CommonService2 smsPresenter;
	/** 用户卡信息 **/
	private ArrayList<BankInfo> bankCards;
	/** 选择借款用途对话框 **/
    private CashPurposePickerPopup purposePopup;
    /**
     * Filled once from the local database in loadLocalData and handed to the purpose popup when
     * that popup is first built.
     */
    private ArrayList<CashPurposeRecord> cashPurposeRecords;
	/** 选择安全银行卡对话框 **/
    private BankPickerDialog2 bankPopup;
	/** 借款用途 **/
	private String selectedPurpose;
	/** 已选择的银行卡单号 **/
	private String selectedBankNumber;
	/** 交易密码输入对话框 **/
	private PasswordInputDialog passwordDialog;
	/** 设置交易密码对话框 **/
	private AffirmCancelDialog tradePasswordDialog;
	/** 验证码倒计时计时器 **/
	private SmsCodeTimer smsCountDown;
	/** 借款金额 **/
	private int borrowMoney;
	/**
	 * Captured on first inflation in onCreateView; all dialogs, navigation and finish calls go
	 * through it.
	 */
	private Activity activity;
	/** 选择的银行卡 **/
	private BankInfo selectedBank;
	/** 提现银行卡ID **/
	private String withdrawalBankId;
	/** 借款期限 **/
	private int periods;
	/** 借款申请 **/
	private LoanContract borrowPresenter;
	/**
	 * True only after a successful card-query reply; while false, the card and add-card clicks
	 * start a new query instead of proceeding.
	 */
	private boolean bankLoaded = false;
	private BankInfo defaultBank;
	private ImageView bankIconView;
	/**
	 * 借款产品类型
	 */
	private String loanProductType;


	/**
	 * 显示选择的银行卡
	 * @param bank
	 */
	private void showSelectedBank(BankInfo bank) {
		// A null card leaves both the previous selection and the current label unchanged.
		if(bank != null) {
			selectedBank = bank;
			selectedBankNumber = bank.banknumber;
			// setCompoundDrawables draws nothing unless the drawable already has bounds, so they
			// are set to its minimum size first.
			Drawable end = getResources().getDrawable(R.mipmap.ic_arrow_down);
			end.setBounds(0, 0, end.getMinimumWidth(), end.getMinimumHeight());  
			bankInfoView.setCompoundDrawables(null, null, end, null);
			bankInfoView.setText(buildBankLabel(bank));
			bankInfoView.setTextColor(activity.getResources().getColor(R.color.black_general_title));
			// With a blank logo value no image is loaded, and whatever the icon view showed before
			// stays.
			if(TextUtils2.isNotBlank(bank.bankLogo)){
				ImageLoader.getInstance().displayImage(activity, bank.bankLogo, bankIconView, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
			}
		}
	}

	/**
	 * 显示银行卡列表
	 * @param map
	 */
	private void applyBankList(Map<Integer, ArrayList<BankInfo>> map) {
		// The parsed map is keyed 1 for the default card list and 2 for the user's cards; a null
		// map changes nothing.
		if(map != null) {
			// 默认银行卡
			ArrayList<BankInfo> safeCard = map.get(1);
			if(CollectionUtils.isNotEmpty(safeCard)) {
				defaultBank = safeCard.get(0);
			}
			// 用户卡 
			ArrayList<BankInfo> userCard = map.get(2);
			if(CollectionUtils.isEmpty(userCard)) {
				bankInfoView.setText(getString(R.string.replace_credit_not_add));
				bankIconView.setVisibility(View.INVISIBLE);
			} else {
				bankIconView.setVisibility(View.VISIBLE);
				// Clearing before addAll makes a repeated query, such as one after adding a card,
				// replace the list rather than append duplicates.
				bankCards.clear();
				bankCards.addAll(userCard);
				// The first card becomes the selection after every load, replacing any card picked
				// earlier.
				showSelectedBank(bankCards.get(0));
			}
		}
	}

	/**
	 * 创建银行卡标识
	 * @param bankInfo
	 * @return
	 */
	private String buildBankLabel(BankInfo bankInfo) {
		// Yields an empty label when the card number is blank; otherwise bank name plus the last
		// four digits, e.g. number ending 1234 gives "bankname（尾号1234）".
		String label = "";
		if(!TextUtils2.isBlank(bankInfo.banknumber)) {
			String tail = TextUtils2.substringFrom(bankInfo.banknumber, bankInfo.banknumber.length() - 4);
			label = bankInfo.bankname.concat("（尾号").concat(tail).concat("）");
		}
		return label;
	}

	/**
	 * 通知首页刷新并带结果关闭页面
	 */
	private void finishWithResult(boolean success) {
		// Asks the home screen to refresh, then returns RESULT_OK carrying the isSuccess flag for
		// the caller to read.
		AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
		Intent intent = new Intent();
		intent.putExtra("isSuccess", success);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached so that re-creation reuses it and its state; setup, local
		// loading and the card query run only on the first call.
		if(rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_replace_credit, null);
			initViews();
			loadLocalData();
			// Starts the bank-card query; its reply is handled in onMessage.
			gotoLogin();
		} else {
			//缓存的rootView需要判断是否已经被加过parent，
			//如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	protected void initView() {
		// Stores the presenters that every network request in this fragment goes through.
		bankCardPresenter = ServiceRegistry.getService(HomeView.class);
		smsPresenter = ServiceRegistry.getService(CommonService2.class);
		borrowPresenter = ServiceRegistry.getService(LoanContract.class);
	}

	private void initViews() {
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		rootView.findViewById(R.id.tv_add_credit_bank).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.replace_credit_title);

		bankIconView = (ImageView)rootView.findViewById(R.id.iv_bank_icon);
		bankInfoView = (TextView) rootView.findViewById(R.id.tv_bank_info);
		bankInfoView.setOnClickListener(this);
		
		useMoneyView = (TextView)rootView.findViewById(R.id.tv_use_money);
		useMoneyView.setOnClickListener(this);
		
		mobileCodeInput = (EditText)rootView.findViewById(R.id.et_mobile_code);

		getCodeView = (TextView)rootView.findViewById(R.id.tv_get_mobile_code);
		getCodeView.setOnClickListener(this);
		
		rootView.findViewById(R.id.tv_fast_borrow).setOnClickListener(this);
		
		// Created before any reply arrives so the size checks in onClick never see null.
		bankCards = new ArrayList<BankInfo>();

		// Shows the hint label only while the code field is empty.
		mobileCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s)) {
					rootView.findViewById(R.id.tv_mobile_code_hint).setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(R.id.tv_mobile_code_hint).setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Placeholder state until a card-query reply supplies cards.
		bankInfoView.setText(getString(R.string.replace_credit_not_add));
		bankIconView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 加载本地数据
	 */
	private void loadLocalData() {
		// The snapshot is consumed once and removed below, so a later open cannot reuse stale
		// data; when it is missing, a message is shown and the activity finishes.
		homeStatusInfo = ConfigStore.getInstance().getTyped("HOME_STATUS_INFO", HomeStatusInfo.class);
		if(homeStatusInfo == null) {
			showLoading("参数丢失");
			activity.finish();
		} else {
			ConfigStore.getInstance().remove("HOME_STATUS_INFO");
			if(activity.getIntent() != null) {
				// The double extra is truncated to int, e.g. 1500.9 becomes 1500; both values
				// default to 0 without extras.
				borrowMoney = (int)activity.getIntent().getDoubleExtra("borrowMoney", 0);
				periods = activity.getIntent().getIntExtra("periods", 0);
			}
			withdrawalBankId = homeStatusInfo.withDrawal.bankid;
			loanProductType = ConfigManager.getString("loan_product_type");
			// 本地数据库借款用途
			cashPurposeRecords = new ArrayList<CashPurposeRecord>();
			// Records are copied into this fragment's own list for the purpose popup.
			List<CashPurposeRecord> localData = CashPurposeRecord.listAll(CashPurposeRecord.class);
			if(localData != null && localData.size() > 0) {
				for (CashPurposeRecord cashPurposeRecord : localData) {
					cashPurposeRecords.add(cashPurposeRecord);
				}
			}
		}
	}
	
	private void showPurposePicker() {
        // The popup and its listener are built lazily once; a pick stores the purpose id and shows
        // its name in dark text.
        if(purposePopup == null) {
        	purposePopup = new CashPurposePickerPopup(activity, cashPurposeRecords);
        	purposePopup.setListener(new CashPurposePickerPopup.OnPurposeSelectedListener() {
				@Override
				public void onSelected(String purposeId, String purposeName) {
					selectedPurpose = purposeId;
					useMoneyView.setText(purposeName);
					useMoneyView.setTextColor(getResources().getColor(R.color.black_general_title));
				}
			});
        }
        // Each reopening highlights the purpose chosen last time.
        purposePopup.showSelected(selectedPurpose);
        purposePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void showBankPicker() {
        // Built once on the first call; a pick updates both selection fields and the label through
        // showSelectedBank.
        if(bankPopup == null) {
        	bankPopup = new BankPickerDialog2(activity, bankCards);
        	bankPopup.setOnBankSelectedListener(new BankPickerDialog2.OnBankSelectedListener() {
				@Override
				public void onBankPicked(BankInfo bank) {
					selectedBankNumber = bank.banknumber;
					selectedBank = bank;
					showSelectedBank(bank);
				}
			});
        }
        // Highlights the currently selected card number before showing.
        bankPopup.selectBank(selectedBankNumber);
        bankPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Before a code is sent, a card must be selected, a purpose chosen and today's error count
	 * must be under five.
	 */
	private void requestMobileCode() {
		if(TextUtils2.isBlank(selectedBankNumber)) {
			showToast(getString(R.string.replace_credit_null_tip));
		} else {
			String purpose = useMoneyView.getText().toString();
			// No purpose has been chosen while the label still shows the prompt string, so the
			// displayed text is compared with it.
			if(getString(R.string.drawings_my_money_use_tips).equals(purpose)) {
				showToast(R.string.drwaings_my_money_use_input_null);
				return;
			}
			//今天的错误次数
			if(getTodayErrorCount() >= 5) {
				showMaxErrorDialog();
				return;
			}
			//检查读取短信权限
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
				// When READ_SMS is not granted, only the permission request is made and no code is
				// sent in this call.
				ActivityCompat.requestPermissions(activity,
						new String[]{Manifest.permission.READ_SMS},
						3);
			} else {
				// With permission present, the code request goes out and the device service is
				// started.
				sendSmsCode();
				PermissionHelper.startDeviceService(activity, 1);
			}
		}
	}
	
	/**
	 * Checks run in this order and stop at the first failure: card selected, card not expired,
	 * purpose chosen, code entered and long enough, trade password set, daily error limit.
	 */
	private void submitFastBorrow() {
		// 银行卡是否已添加
		if(TextUtils2.isBlank(selectedBankNumber)) {
			showToast(getString(R.string.replace_credit_null_tip));
			return;
		}
		if(null != selectedBank) {
			String validitydayString = selectedBank.validityday;
			// A blank validity date is accepted; only a non-blank date that the checker reports as
			// expired blocks the submit.
			if(TextUtils2.isNotBlank(validitydayString) && !ExpiryDateChecker.isNotExpired(validitydayString)){
				showToast(R.string.drawings_my_credit_invalid_tip);
				return;
			}
		}
		// 借款用途
		String purpose = useMoneyView.getText().toString();
		if(getString(R.string.drawings_my_money_use_tips).equals(purpose)) {
			showToast(R.string.drwaings_my_money_use_input_null);
			return;
		}

		// 校验短信验证码
		String smsCode = mobileCodeInput.getText().toString().trim();
		if(TextUtils2.isBlank(smsCode)) {
			showToast(R.string.drawings_my_sms_code_null);
			mobileCodeInput.requestFocus();
			return;
		} else if(smsCode.length() < 6) {
			showToast(R.string.login_code_limit_six_number_tip);
			mobileCodeInput.requestFocus();
			return;
		}
		// 没有设置交易密码➡设置交易密码
		if(ConfigManager.getInt("cashpass_flag", 0) == 0) {
			showSetTradePasswordDialog();
		} else {
			NetworkUtils.hideSoftInput(activity);
			//今天的错误次数
			if(getTodayErrorCount() >= 5) {
				showMaxErrorDialog();
			}
			// 校验短信验证码
			else {
				showMessage(R.string.base_dialog_text_request);
				// The code is verified for the user's mobile with the same 9 that sendSmsCode uses
				// when requesting it.
				smsPresenter.verifySmsCode(UserContext.getUser().getMobile(), 9, smsCode);
			}
		}
	}
	
	/**
	 * Shows a loading dialog and asks the home presenter to load; it is called on first creation,
	 * on card clicks while bankLoaded is false, and after a card is added successfully.
	 */
	void gotoLogin() {
		showMessage(R.string.base_dialog_text_loading);
		bankCardPresenter.loadAgreement();
	}
	
	/**
	 * 处理公共消息
	 * @param msg
	 */
	@Override
	protected void onMessage(android.os.Message msg) {
		// The base class handles the message first; the branches below only add this screen's
		// reactions.
		super.onMessage(msg);
		//查询银行卡成功
		if(msg.what == 1610612749) {
			DynaCommonResult base = ((DynaCommonResult) msg.obj);
			// A non-200 reply closes the whole screen rather than leaving it with no card list.
			if(base.retcode != 200) {
				showToast(base.msg);
				activity.finish();
			} else{
				bankLoaded = true;
				applyBankList(HomeDataParser.parseBankCards(base.data));
			}
		}
		//查询银行卡失败
		else if(msg.what == 1610612750) {
			// Resetting the flag makes the next card click query again.
			bankLoaded = false;
			showToast(R.string.base_network_error);
			Logger.d(className, "查询银行卡失败！");
		}
		// 发送短信验证码返回
		else if(msg.what == 268435462) {
			DynaCommonResult base = ((DynaCommonResult) msg.obj);
			if (200 != base.retcode) {
				showToast(base.msg);
			}else {
				// The deadline is saved under the key before the timer starts, so onResume can
				// rebuild the countdown from it after the user leaves and returns.
				CountdownHelper.saveDeadline("sms_apply_withdrawal_password");
				smsCountDown = CountdownHelper.startCountdown(getCodeView, "sms_apply_withdrawal_password"); 
				smsCountDown.start();
				showToast(AppUiHelper.formatDynamicCodeHint(activity, UserContext.getUser().getMobile()));
			}
		}
		else if(msg.what == 268435463) {
			showToast(R.string.base_server_error_tip);
		}
		// 验证手机短信验证码交易借款
		else if(msg.what == 1048577) {
			DynaCommonResult base = ((DynaCommonResult) msg.obj);
			// 校验失败
			if (200 != base.retcode) {
				// Known failure codes open specific dialogs; any other code only shows the server
				// message.
				if (base.retcode == 1120002) {
					showForgetPasswordDialog(base.msg);
				}else if (base.retcode == 1120006) {
					showBalanceChangedDialog();
				}else if (base.retcode == 1120007) {
					showAccountExpiredDialog();
				}else if (base.retcode == 1120008) {
					showMaxErrorDialog();
				} else {
					showToast(base.msg);
				}
			} else {
				// On success the keyboard is hidden before the screen closes.
				NetworkUtils.hideSoftInput(activity);
				// 借款成功，重置短信倒计时数据
				CountdownHelper.resetDeadline("sms_apply_withdrawal_password");
				// 借款成功
				finishWithResult(true);
			}
		}
		else if(msg.what == 1048578) {
			showToast(R.string.base_server_error_tip);
		}
		else if (msg.what == 268435475) {
			DynaCommonResult base = ((DynaCommonResult) msg.obj);
			// 校验失败
			if (200 != base.retcode) {
				showToast(base.msg);
			} else {
				// A successful reply opens the password dialog, the last step before the loan is
				// submitted.
				showPasswordInputDialog();
			}
		}
		else if (msg.what == 268435476) {
			showToast(R.string.base_server_error_tip);
		}
		else if(msg.what == 1000007) {
			// Only clears the loaded flag, so the next card click queries again.
			bankLoaded = false;
		}
	}
	
	
	// 获取今天的错误次数
	int getTodayErrorCount() {
		// Looks up the error record for this account and today's date; the yyyyMMdd string goes
		// through parseInt and back, so it is matched in that number form.
		List<DrawingsErrorRecord> list = DrawingsErrorRecord.find(DrawingsErrorRecord.class, "accountId = ? and day = ?", UserContext.getUser().getAccountId(), String.valueOf(Integer.parseInt(DateUtils.formatNow("yyyyMMdd"))));
		// Only the first matching record is read; with none, today's count is 0.
		if(list.size() != 0) {
			DrawingsErrorRecord record = list.get(0);
			return record.errorCount;
		} else {
			return 0;
		}
	}
	
	// 交易密码错误，今天已为超过最大次数
	void showMaxErrorDialog() {
		// Informational only: the OK button simply dismisses, and back also closes it.
		final AffirmDialog dialog = new AffirmDialog(activity);
		dialog.setMessage(getString(R.string.drawings_dialog_max_error_count));
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setCancelable(true);
		dialog.setOkButton(getString(R.string.drawings_dialog_btn), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		NetworkUtils.hideSoftInput(activity);
		activity.finish();
	}
	
	/**
	 * The cancel button leads to the security screen with 20; the OK button reruns
	 * submitFastBorrow, so every field is checked again.
	 */
	void showForgetPasswordDialog(String message) {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelButton(getString(R.string.drawings_my_forget_drawings_password_dialog_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FragmentNavigator.startActivity(activity, SecurityActivity.class, 20);
			}
		});
		
		dialog.setOkButton(getString(R.string.drawings_my_forget_drawings_password_dialog_retry), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				submitFastBorrow();
			}
		});
		dialog.show();
	}
	
	/**
	 * 余额变化对话框
	 */
	void showBalanceChangedDialog() {
		// Cannot be dismissed by back or an outside touch; its only button refreshes home and
		// closes this screen.
		final AffirmDialog dialog = new AffirmDialog(activity);
		dialog.setMessage("提现失败，系统检查您的额度已发生变化，请重试。");
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOkButton("获取额度", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
				activity.finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示密码输入dialog
	 */
	void showPasswordInputDialog() {
		// Built once; the amount is set only at creation, which matches borrowMoney being set only
		// in loadLocalData.
		if(passwordDialog == null) {
			passwordDialog = new PasswordInputDialog(activity);
			passwordDialog.setMoney(borrowMoney);
			passwordDialog.setForgetClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentNavigator.startActivity(activity, SecurityActivity.class, 20);
				}
			});
			passwordDialog.setOnPasswordCompleteListener(new PasswordInputDialog.OnPasswordCompleteListener() {
				@Override
				public void onPasswordComplete(String password) {
					// Entries that are blank or not exactly six characters are ignored and the
					// dialog stays open.
					if(TextUtils2.isNotBlank(password) && password.length() == 6) {
						// 申请借款
						String smsCode = mobileCodeInput.getText().toString().trim();
						passwordDialog.dismiss();
						showMessage(R.string.base_dialog_text_submit);
						// Sends the chosen card's id together with the withdrawal bank id from the
						// snapshot; the last argument is an empty string.
						borrowPresenter.submitLoanApply(borrowMoney, password, selectedPurpose, smsCode, String.valueOf(periods), selectedBank.id, withdrawalBankId, loanProductType, "");
					}
				}
			});
		}
		// Cleared on every show so digits from an earlier attempt do not carry over.
		passwordDialog.clearInput();
		passwordDialog.show();
	}
	
	/**
	 * 设置交易密码
	 */
	void showSetTradePasswordDialog() {
		// Built once and reused; onResume dismisses it once the password flag becomes 1.
		if (tradePasswordDialog == null) {
			tradePasswordDialog = new AffirmCancelDialog(activity);
			tradePasswordDialog.setMessage(activity.getString(R.string.drawings_set_drawings_password_dialog_msg));
			tradePasswordDialog.setOkButton("设置交易密码", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentNavigator.startActivity(activity, SecurityActivity.class, 21);
				}
			});
		}
		tradePasswordDialog.show();
	}
	
	/**
	 * 账户过期提示
	 */
	void showAccountExpiredDialog() {
		// User data is cleared before the dialog shows, so it happens even if the user then taps
		// cancel.
		AppUiHelper.clearUserData();
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		dialog.setMessage("提现失败，你已经太久没有使用有还呗了，请重新提交开户申请。");
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setCancelButton("立即开户", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Sends type 7 to home, unlike the 3 used elsewhere, then closes.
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
	 * 发送验证码
	 */
	void sendSmsCode() {
		// Reads the mobile number from the logged-in user, so a user must be present.
		String mobile = UserContext.getUser().getMobile();
		showMessage(R.string.base_dialog_text_request);
		smsPresenter.sendVerifyCode(mobile, 9);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 重新获得银行卡
		if(requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			if(data != null && data.getBooleanExtra("isSuccess", false)) {
				gotoLogin();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.header_back:
			onBackPressed();
			trackClick("AE00142");
			break;
		// 借款用途
		case R.id.tv_use_money:
			NetworkUtils.hideSoftInput(activity);
			showPurposePicker();
			trackClick("AE00145");
			break;
		// 选择银行卡
		case R.id.tv_bank_info:
			// A missing load starts a new query, but the picker still opens if cards remain from
			// an earlier load.
			if(!bankLoaded) {
				gotoLogin();
			}
			if(bankCards.size() > 0) {
				NetworkUtils.hideSoftInput(activity);
				showBankPicker();
			}
			trackClick("AE00144");
			break;
		// 添加银行卡
		case R.id.tv_add_credit_bank:
			// At five or more cards, adding is refused.
			if(bankCards.size() >= 5) {
				showToast(getString(R.string.replace_credit_full_tip));
			} else {
				if(bankLoaded) {
					// Opens the security screen with 11 for a result under request code 1000,
					// handled in onActivityResult.
					FragmentNavigator.startActivityForResult(activity, SecurityActivity.class, 11, 1000);
				} else {
					gotoLogin();
				}
			}
			trackClick("AE00143");
			break;
		// 获取验证码
		case R.id.tv_get_mobile_code:
			NetworkUtils.hideSoftInput(activity);
			requestMobileCode();
			trackClick("AE00146");
			break;
		// 快速借款
		case R.id.tv_fast_borrow:
			submitFastBorrow();
			trackClick("AE00147");
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Stops the timer so it does not keep updating the code view after destruction.
		if(smsCountDown != null){
			smsCountDown.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The old timer is dropped and a new one is built from the saved deadline, so the
		// countdown continues correctly after returning to the screen.
		if(smsCountDown != null){
			smsCountDown.cancel();
			smsCountDown = null;
		}
		//启动短信验证码倒计时
		smsCountDown = CountdownHelper.startCountdown(getCodeView, "sms_apply_withdrawal_password");
		// 已设置交易密码时关闭设置交易密码对话框
		if(ConfigManager.getInt("cashpass_flag", 0) == 1 && tradePasswordDialog != null && tradePasswordDialog.isShowing()) {
			tradePasswordDialog.dismiss();
		}
	}
}
