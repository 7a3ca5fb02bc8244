/*
 * Lets the user plan a withdrawal: enter an amount, pick a 3, 6 or 12 month term, see the monthly
 * repayment and go on to security verification. onCreateView builds the views once. loadStatusInfo
 * then takes the home status object handed over through ConfigStore and fills in the credit line
 * and bank card. AmountTextWatcher adds thousands commas as the user types, updates borrowMoney,
 * the repayment text and the next button, and posts a delayed minimum check to handler4. The next
 * button runs submitBorrow's chain of checks and dialogs, and the security and card screens report
 * back through onActivityResult.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.dao.DrawingsErrorRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.BankCardUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.CreditDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CreateBorrowPlanFragment
 * @Description: 借款计划
 * 
 */
public class CreateBorrowPlanFragment extends BaseHomeFragment implements
		OnClickListener, OnFocusChangeListener {

	/**
	 * Inflated once and reused across onCreateView calls.
	 */
	private View rootView;
	private Activity activity;
	/**
	 * 可用额度
	 */
	private TextView useMoneyView;
	/**
	 * 借款金额
	 */
	private EditText borrowMoneyView;
	/**
	 * logo
	 */
	private ImageView bankIconView;
	/**
	 * 三个月
	 */
	private TextView threeTagView;
	/**
	 * 六个月
	 */
	private TextView sixTagView;
	/**
	 * 12个月
	 */
	private TextView twelveTagView;
	/**
	 * 每月等额
	 */
	private TextView monthMoneyView;
	/**
	 * 银行卡
	 */
	private TextView bankInfoView;
	/**
	 * 档期tag
	 */
	private List<TextView> tagViews;
	/**
	 * 修改
	 */
	private TextView modifyView;
	/**
	 * 下一步
	 */
	private TextView nextView;
	/**
	 * 借款金额
	 */
	private double borrowMoney = 0.00;
	/**
	 * 借款期数
	 */
	private int periods = 0;

	/**
	 * 银行卡号
	 */
	private String bankNumber;
	/**
	 * 银行名称
	 */
	private String bankName;

	/**
	 * Recomputes borrowMoney from the field, where blank counts as 0 and commas are stripped, and
	 * marks view as the only selected tag. Callers set periods first, so the repayment shown
	 * matches the chosen term; outside the min/max range the placeholder text is shown instead.
	 */
	private void selectPeriodTag(View view) {
		String borrowText = borrowMoneyView.getText().toString().trim();
		if (TextUtils2.isBlank(borrowText)) {
			borrowText = "0";
		}
		// Text that is not a plain number after the commas are removed makes Double.valueOf throw
		// NumberFormatException.
		if(borrowText.contains(",")){
			String borrowStr = borrowText.replace(",", "");
			borrowMoney = Double.valueOf(borrowStr);
		}else{
			borrowMoney = Double.valueOf(borrowText);
		}
		if (CollectionUtils.isNotEmpty(tagViews)) {
			for (TextView tagView : tagViews) {
				if (tagView == view) {
					tagView.setSelected(true);
					tagView.setTextColor(getResources().getColor(R.color.white));
					if (borrowMoney >= AppConstants.MIN_BORROW_AMOUNT
							&& borrowMoney <= AppConstants.MAX_BORROW_AMOUNT) {
						// 每月应还金额
						monthMoneyView.setText(TextUtils2
								.formatYuan(AppUiHelper.getPointFeeCount(
										borrowMoney, periods)));
					} else {
						// 每月等额
						monthMoneyView.setText("每月等额");
					}
				} else {
					tagView.setSelected(false);
					tagView.setTextColor(getResources().getColor(
							R.color.blue_btn_bg));
				}
			}
		}
	}

	/**
	 * Left empty; the views are set up by initViews, which onCreateView calls.
	 */
	@Override
	protected void initView() {
	}

	private void initViews() {
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		// 可用额度
		useMoneyView = (TextView) rootView.findViewById(R.id.tv_use_money);
		// 借款金额
		borrowMoneyView = (EditText) rootView.findViewById(R.id.et_borrow_money);
		borrowMoneyView.addTextChangedListener(new AmountTextWatcher());
		// Returning true consumes the long press, so the field's default long-press handling does
		// not run.
		borrowMoneyView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return true;
			}

		});
		borrowMoneyView.setOnFocusChangeListener(this);
		((TextView) rootView.findViewById(R.id.header_title))
				.setText(R.string.create_borrow_plan_title);
		// Logo
		bankIconView = (ImageView) rootView.findViewById(R.id.iv_bank_icon);
		// 三个月
		threeTagView = (TextView) rootView.findViewById(R.id.tv_three_tag);
		threeTagView.setOnClickListener(this);
		// 六个月
		sixTagView = (TextView) rootView.findViewById(R.id.tv_six_tag);
		sixTagView.setOnClickListener(this);
		// 十二个月
		twelveTagView = (TextView) rootView.findViewById(R.id.tv_twelve_tag);
		twelveTagView.setOnClickListener(this);
		// 每月等额
		monthMoneyView = (TextView) rootView.findViewById(R.id.tv_month_money);
		// 银行信息
		bankInfoView = (TextView) rootView.findViewById(R.id.tv_bank_info);
		// 修改
		modifyView = (TextView) rootView.findViewById(R.id.tv_modify);
		modifyView.setOnClickListener(this);
		// 查看分期
		monthMoneyView.setOnClickListener(this);
		// 下一步
		nextView = (TextView) rootView.findViewById(R.id.tv_next);
		nextView.setOnClickListener(this);
		// Stays disabled until afterTextChanged sees an amount within the min and max limits.
		nextView.setEnabled(false);

		tagViews = new ArrayList<TextView>();
		tagViews.add(threeTagView);
		tagViews.add(sixTagView);
		tagViews.add(twelveTagView);

		// Goes through onClick for the 12-month tag, so periods starts at 12 with that tag
		// selected. The field is still empty at this point, so borrowMoney is 0 and the
		// placeholder text shows.
		twelveTagView.performClick();
	}

	/**
	 * 加载状态信息-首页
	 * 
	 */
	private void loadStatusInfo() {
		// The status object is read from ConfigStore only when none is held, and the key is
		// removed straight after, so it is a one-shot handoff. On a repeat call from
		// refreshBankCard the held object is reused.
		if (homeStatusInfo == null) {
			homeStatusInfo = ConfigStore.getInstance().getTyped(
					"HOME_STATUS_INFO", HomeStatusInfo.class);
			ConfigStore.getInstance().remove("HOME_STATUS_INFO");
		}
		// Without the status data none of the screen can be filled, so the host activity is
		// closed.
		if (homeStatusInfo == null) {
			showToast("参数丢失");
			activity.finish();
			return;
		}
		showPromoteDialog();// 活动弹框
		bankNumber = homeStatusInfo.withDrawal.bankkNumber;
		bankName = homeStatusInfo.withDrawal.bankName;
		useMoneyView.setText(getString(R.string.create_borrow_plan_use_money_tips)
				.concat(TextUtils2.formatCurrency(homeStatusInfo.withDrawal.creditline)));
		borrowMoneyView.setHint("最多可借"
				.concat(TextUtils2.formatThousands(homeStatusInfo.withDrawal.creditline)));
		if (!TextUtils2.isBlank(bankNumber)) {
			// Keeps the last four digits; for example, a number ending in 1234 shows as the bank
			// name followed by （尾号1234）.
			String lastNum = TextUtils2.substringFrom(bankNumber,
					bankNumber.length() - 4);
			String bankInfo = bankName.concat("（尾号").concat(lastNum)
					.concat("）");
			bankInfoView.setText(bankInfo);
		}
		// 加载银行卡logo
		if (TextUtils2.isNotBlank(homeStatusInfo.withDrawal.bankLogo)) {
			ImageLoader.getInstance().loadImage(activity, homeStatusInfo.withDrawal.bankLogo,
					bankIconView, R.drawable.bg_img_loading_s,
					R.drawable.bg_img_loading_s);
		}
	}

	private long lastInputTime = 0;

	/**
	 * Reformats the amount with thousands commas as it changes and keeps borrowMoney, the
	 * repayment text and the next button in step with it.
	 */
	private class AmountTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only reformats when the length changed. The setText below re-enters this method, and
			// the nested call stops once the old and new lengths match.
			if (count != before) {
				String text = s.toString().trim().replace(",", "");
				String strAmount = "";
				String allAmount = "";
				int pre = 0;
				int next = 0;
				// Groups from the left; the first group takes length % 3 digits, or 3 when that is
				// 0. For example, 1234567 gives pre 2 and next 1: the first pass yields "1,234"
				// and leaves "567", the second adds ",567", and the result is "1,234,567". For
				// 123456 the groups are pre 1 and next 3, giving "123,456". Texts shorter than 3
				// are left untouched.
				if (text.length() >= 3) {
					pre = text.length() / 3;
					next = text.length() % 3;
					if (next == 0) {
						pre = text.length() / 3 - 1;
						next = 3;
					}
					for (int i = 0; i < pre; i++) {
						strAmount = text.substring(0, next) + ","
								+ text.substring(next, next + 3);
						text = text.substring(next + 3, text.length());
						next = 0;
						allAmount = allAmount + strAmount;
					}
					allAmount = allAmount + text;

					// Replacing the text also fires afterTextChanged, which parses the comma-free
					// value again.
					borrowMoneyView.setText(allAmount);

				}
			}
			// Keeps the cursor at the end after reformatting.
			borrowMoneyView.setSelection(borrowMoneyView.getText().length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString().trim();
			if (TextUtils2.isNotBlank(text)) {
				if(text.contains(",")){
					String borrow = text.replace(",", "");
					borrowMoney = Double.valueOf(borrow);
				}else{
					borrowMoney = Double.valueOf(text);
				}
				// Restarts a 600 ms timer on every non-blank edit, so handler4's minimum-amount
				// toast only appears once typing pauses.
				lastInputTime = System.currentTimeMillis();
				if (lastInputTime != 0) {
					handler4.removeMessages(22);
					handler4.sendEmptyMessageDelayed(22, 600);
				}
				// Going over the credit line only warns here; submitBorrow is what blocks it.
				if (borrowMoney > homeStatusInfo.withDrawal.creditline) {
					String maxMoney = String.format(
							getString(R.string.drawings_much_tip),
							String.valueOf((int) homeStatusInfo.withDrawal.creditline));
					showToast(maxMoney);
				}
				if (borrowMoney >= AppConstants.MIN_BORROW_AMOUNT
						&& borrowMoney <= AppConstants.MAX_BORROW_AMOUNT) {
					// 每月应还金额
					monthMoneyView.setText(TextUtils2
							.formatYuan(AppUiHelper.getPointFeeCount(borrowMoney,
									periods)));
					nextView.setEnabled(true);
				} else {
					// 每月等额
					monthMoneyView.setText("每月等额");
					nextView.setEnabled(false);
				}
			} else {
				// Cancels any pending minimum check when the field is cleared.
				handler4.removeMessages(22);
				nextView.setEnabled(false);
				// 每月等额
				monthMoneyView.setText("每月等额");
			}
		}
	}

	/**
	 * 下一步
	 * 
	 */
	private void submitBorrow() {
		// 借款金额
		String borrowStr = borrowMoneyView.getText().toString().trim();
		// The checks run in order and the first failure stops: blank, below the minimum (the field
		// is then cleared), not a multiple of 100, above the credit line, no term chosen.
		if (TextUtils2.isBlank(borrowStr)) {
			showToast(R.string.drawings_borrow_money_null_tip);
			borrowMoneyView.requestFocus();
		} else {
			if(borrowStr.contains(",")){
				String borrow = borrowStr.replace(",", "");
				borrowMoney = Double.valueOf(borrow);
			}else{
				borrowMoney = Double.valueOf(borrowStr);
			}
			if (borrowMoney < AppConstants.MIN_BORROW_AMOUNT) {
				showToast(String.format(getString(R.string.drawings_litter_tip),
						String.valueOf((int) AppConstants.MIN_BORROW_AMOUNT)));
				borrowMoneyView.setText("");
				borrowMoneyView.requestFocus();
			} else if (borrowMoney % 100 != 0) {
				// For example, 1250 leaves a remainder of 50 and is rejected, while 1200 passes.
				showToast(R.string.drawings_borrow_not_right_tip);
				borrowMoneyView.requestFocus();
			} else if (borrowMoney > homeStatusInfo.withDrawal.creditline) {
				String maxMoney = String.format(
						getString(R.string.drawings_much_tip),
						String.valueOf((int) homeStatusInfo.withDrawal.creditline));
				showToast(maxMoney);
			} else if (periods == 0) {
				showToast(R.string.drawings_periods_null_tip);
			} else {
				// 首页判断
				if (!homeStatusInfo.withDrawal.isDayWithdraw) {
					// isDayWithdraw false refuses the request; the dialog shows the server's
					// content text when present, otherwise a default tip.
					showFrequentlyDialog(homeStatusInfo.withDrawal.content);
				} else {
					// Five or more errors recorded today for this account block the request.
					int maxCount = getTodayErrorCount();
					if (maxCount >= 5) {
						showMaxErrorDialog();
					} else {
						// Below the full credit line the user confirms in a dialog first. With a
						// 5000 line, for example, 3000 asks first while 5000 goes straight to
						// security.
						if (borrowMoney < homeStatusInfo.withDrawal.creditline) {
							showBorrowConfirmDialog();
						} else {
							goToSecurity();
						}
					}
				}
			}
		}
	}

	/**
	 * 安全认证
	 * 
	 */
	private void goToSecurity() {
		// Puts the status object back under the same key that loadStatusInfo consumed, so the next
		// screen can read it.
		ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
		Bundle bundle = new Bundle();
		bundle.putDouble("borrowMoney", borrowMoney);
		bundle.putInt("periods", periods);
		// Request code 2000 is matched in onActivityResult, which closes this screen when the
		// result reports isSuccess.
		FragmentNavigator.startActivityForResultWithBundle(activity,
				SecurityActivity.class, 28,
				2000, bundle);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			onBackPressed();
			trackClick("AE00135");
			break;
		case R.id.tv_three_tag:
			// periods is set before selectPeriodTag so that the repayment it shows uses the new
			// term.
			periods = 3;
			selectPeriodTag(v);
			trackClick("AE00136");
			break;
		case R.id.tv_six_tag:
			periods = 6;
			selectPeriodTag(v);
			trackClick("AE00137");
			break;
		case R.id.tv_twelve_tag:
			periods = 12;
			selectPeriodTag(v);
			trackClick("AE00138");
			break;
		case R.id.tv_modify:
			showModifyDialog();
			trackClick("AE00139");
			break;
		case R.id.tv_month_money:
			// Opens the repayment schedule page only for an amount within the limits and a chosen
			// term. For example, 3000 over 6 periods appends ?totalMoney=3000.0&periods=6, since
			// String.valueOf of a double keeps the .0.
			if (borrowMoney >= AppConstants.MIN_BORROW_AMOUNT
					&& borrowMoney <= AppConstants.MAX_BORROW_AMOUNT && periods != 0) {
				Bundle bundle = new Bundle();
				bundle.putString(
						"title",
						getString(R.string.drawings_staging_title));
				bundle.putString(
						"url",
						ConfigManager.getValue("staging_details_url")
						.concat("?totalMoney=").concat(String.valueOf(borrowMoney))
						.concat("&periods=").concat(String.valueOf(periods)));
				AppUiHelper.startActivityWithBundle(activity,
						WebActivity.class, bundle, false);
			}
			trackClick("AE00140");
			break;
		case R.id.tv_next:
			submitBorrow();
			trackClick("AE00141");
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its state are built once. Later calls detach the cached view from its old
		// parent so the caller can attach it again.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(
					R.layout.fragment_create_borrow_plan, null);
			// initViews must run first, because loadStatusInfo writes into the views it looks up.
			initViews();
			loadStatusInfo();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onBackPressed() {
		NetworkUtils.hideSoftInput(activity);
		activity.finish();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			borrowMoneyView.getText().toString().trim();
		}
	}

	/**
	 * 修改银行卡
	 * 
	 */
	private void showModifyDialog() {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		dialog.setMessage(getString(R.string.drawings_modify_card_tip));
		dialog.setMessageGravity(3);
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goToArchives();
			}
		});
		dialog.show();

	}

	/**
	 * 转入档案管理-我的银行卡
	 * 
	 */
	private void goToArchives() {
		// Request code 1000 is matched in onActivityResult to refresh the card shown here.
		FragmentNavigator.startActivityForResult(activity,
				ArchivesActivity.class, 101,
				1000);
	}

	/**
	 * 刷新当前银行卡信息
	 * 
	 */
	private void refreshBankCard() {
		// Copies the current card into the held status object and reruns loadStatusInfo, which
		// redraws the bank line and logo from it. When there is no current card nothing changes.
		BankUserRrecord rrecord = BankCardUtils.getCurrentBankCard();
		if (rrecord != null) {
			homeStatusInfo.withDrawal.bankName = rrecord.bankName;
			homeStatusInfo.withDrawal.bankkNumber = rrecord.bankNumber;
			homeStatusInfo.withDrawal.bankLogo = rrecord.bankLogo;
			homeStatusInfo.withDrawal.bankBackground = rrecord.bankBackground;
			// 加载银行卡
			loadStatusInfo();
		}
	}

	/**
	 * 活动弹框
	 */
	void showPromoteDialog() {
		new CreditDialog(activity, homeStatusInfo.withDrawal.wathdrawpromoteurl).show();
	}
	
	/**
	 * 借款确定弹框-警告
	 * 
	 */
	void showBorrowConfirmDialog() {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		// The message is filled with the credit line and the requested amount; continuing goes to
		// security.
		dialog.setMessage(String.format(
				getString(R.string.drawings_bank_user_tips),
				TextUtils2.formatDecimal(homeStatusInfo.withDrawal.creditline),
				TextUtils2.formatDecimal(borrowMoney)));
		dialog.setMessageGravity(3);
		dialog.setOkButton("继续借款",new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				goToSecurity();
			}
		});
		dialog.show();

	}

	/**
	 * 弹框-警告提示-今日输错次数达到上限
	 * 
	 */
	void showMaxErrorDialog() {
		final AffirmDialog dialog = new AffirmDialog(activity);
		dialog.setMessage(getString(R.string.drawings_dialog_max_error_count));
		dialog.setMessageGravity(3);
		dialog.setCancelable(true);
		dialog.setOkButton(getString(R.string.drawings_dialog_btn),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 弹框-警告提示-体验太频繁
	 * 
	 */
	void showFrequentlyDialog(String content) {
		final AffirmDialog dialog = new AffirmDialog(activity);
		if (TextUtils2.isNotBlank(content)) {
			dialog.setMessage(content);
		} else {
			dialog.setMessage(getString(R.string.drawings_frequently_tips));
		}
		dialog.setMessageGravity(3);
		dialog.setOkButton(getString(R.string.drawings_dialog_btn),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 获取今天错误次数
	 */
	int getTodayErrorCount() {
		// Today's date as a yyyyMMdd number, turned back into a string to match the stored day
		// value.
		int today = Integer.parseInt(DateUtils.formatNow("yyyyMMdd"));

		List<DrawingsErrorRecord> records = DrawingsErrorRecord.find(
				DrawingsErrorRecord.class, "accountId = ? and day = ?",
				UserContext.getUser().getAccountId(), String.valueOf(today));
		// Uses the errorCount of the first matching record; with no record the count is 0.
		if (records.size() != 0) {
			return records.get(0).errorCount;
		}
		return 0;
	}

	/**
	 * Handles the debounced message 22 posted by afterTextChanged, checking borrowMoney as it
	 * stands when the delay ends.
	 */
	private Handler handler4 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {// 输入停顿后校验最低借款金额
			case 22:
				if(borrowMoney < AppConstants.MIN_BORROW_AMOUNT){
					String minMoney = String.format(getString(R.string.drawings_litter_tip), String.valueOf((int)AppConstants.MIN_BORROW_AMOUNT));
					showToast(minMoney);
				}
				break;
			}
		}
	};

	public void onDestroy() {
		super.onDestroy();
		// Drops any pending minimum check so it cannot run after the fragment is destroyed.
		handler4.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result only acts when the returned intent carries isSuccess true; any other result
		// code or a null intent is ignored.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra(
						"isSuccess", false);
				if (isSuccess) {
					// 刷新当前银行卡信息
					refreshBankCard();
				}
			}
		}else if(requestCode == 2000 && resultCode == Activity.RESULT_OK){
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra(
						"isSuccess", false);
				if (isSuccess) {
					activity.finish();
				}
			}
		}
	}
}
