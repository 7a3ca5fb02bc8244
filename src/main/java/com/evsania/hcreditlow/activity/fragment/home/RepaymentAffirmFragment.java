/*
 * Shows a repayment confirmation screen with the loan amount and total periods, the bank card with
 * its logo and tail, and a one-row list built from the repayment fields. Its actions are submit,
 * change card, open the failure help page, and back. bindData takes homeStatusInfo from the field
 * or, when that is null, from the ConfigStore entry HOME_STATUS_INFO. A card change opens
 * ArchivesActivity; on a successful result the stored modify count drops by one, the current card
 * is copied into the repayment data and bindData runs again.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.adapter.OverdueAdapter;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.presenter.account.LoanContract;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.AmountInfo;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.BankCardUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmCancelDialog;

import java.util.ArrayList;

/**
 * 
 * 确认还款
 * 
 */
public class RepaymentAffirmFragment extends BaseHomeFragment implements
		OnClickListener {

	private Activity activity;
	private View rootView;

	private LoanContract paymentService;
	private TextView borrowMoney;
	private TextView bankInfo;
	private ImageView bankIcon;
	private ListView overdueList;
	private OverdueAdapter adapter;
	private ArrayList<AmountInfo> repaymentItems;


	private String loanType;
	private int modifyCount;
	private TextView modifyButton;

	private void gotoLogin() {
		((TextView) rootView.findViewById(R.id.header_title))
				.setText(R.string.repayment_status_title);
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		borrowMoney = (TextView) rootView.findViewById(R.id.tv_borrow_money);
		bankInfo = (TextView) rootView.findViewById(R.id.tv_bank_info);
		bankIcon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);
		overdueList = (ListView) rootView.findViewById(R.id.lv_overdue_affirm);
		rootView.findViewById(R.id.fragment_overdue_affirm).setOnClickListener(
				this);
		modifyButton = (TextView) rootView.findViewById(R.id.tv_modify);
		modifyButton.setOnClickListener(this);
		rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);
	}

	private void bindData() {
		// The stored entry is consumed and removed only when the field is empty; if the field is
		// already set, the entry stays in the store.
		HomeStatusInfo info = ConfigStore.getInstance().getTyped("HOME_STATUS_INFO", HomeStatusInfo.class);
		if (homeStatusInfo == null && info != null) {
			homeStatusInfo = info;
			ConfigStore.getInstance().remove("HOME_STATUS_INFO");
		}
		loanType = ConfigManager.get("loan_product_type");
		// A missing count reads as -1, which never equals 0, so disableModifyIfExhausted leaves
		// the button enabled.
		modifyCount = ConfigStore.getInstance().getIntOrDefault("lakala_bank_modify_count", -1);
		if (homeStatusInfo != null) {
			// A new adapter is built on every call, so a second bindData from refreshBankCard
			// replaces the list instead of appending to it.
			adapter = new OverdueAdapter(activity);
			AppUiHelper.setupPlainListView(overdueList);
			overdueList.setAdapter(adapter);
			// The top line is the formatted applyamount followed by the total-periods label in
			// grey, with totalperiod filling that label's placeholder.
			StringBuilder orgTopText = new StringBuilder(TextUtils2.formatYuanCn(homeStatusInfo.repayment.applyamount));
			String orgText = String.format(
					getResources().getString(R.string.repayment_total_periods_lable),
					homeStatusInfo.repayment.totalperiod);
			orgTopText.append("<font color='#999999'>").append(orgText).append("</font>");
			borrowMoney.setText(Html.fromHtml(orgTopText.toString()));
			if (TextUtils2.isNotBlank(homeStatusInfo.repayment.bankLogo)) {
				ImageLoader.getInstance().display(activity,homeStatusInfo.repayment.bankLogo, bankIcon, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
			}
			String numLable;
			if (!TextUtils2.isBlank(homeStatusInfo.repayment.bankkNumber)) {
				// Starts at index length minus 4, keeping the last four characters; bankInfo keeps
				// its previous text when the number is blank.
				String bankNumber = TextUtils2.substringFrom(homeStatusInfo.repayment.bankkNumber, homeStatusInfo.repayment.bankkNumber.length() - 4);
				numLable = homeStatusInfo.repayment.bankName
						.concat("（尾号")
						.concat(bankNumber)
						.concat("）");
				bankInfo.setText(numLable);
			}

			disableModifyIfExhausted();

			repaymentItems = new ArrayList<AmountInfo>();
			// The single list row carries repayment values in AmountInfo fields with unrelated
			// names, for example capitalamount in maxAmount and repaytime in productCode.
			AmountInfo repayment = new AmountInfo();
			repayment.maxAmount = homeStatusInfo.repayment.capitalamount;
			repayment.rate = homeStatusInfo.repayment.feeamount;
			repayment.minAmount = homeStatusInfo.repayment.nowrepayamount;
			repayment.productName = homeStatusInfo.repayment.repayperiod;
			repayment.productCode = homeStatusInfo.repayment.repaytime;
			repaymentItems.add(repayment);

			adapter.clear();
			adapter.addItems(repaymentItems);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Only these two what codes are handled. On retcode 200 the activity finishes and a home
		// update broadcast with value 3 is sent, any other retcode shows the returned message, and
		// the second code shows the generic server error.
		if (msg.what == 1048579) {
			DynaCommonResult obj = (DynaCommonResult) msg.obj;
			if (obj.retcode == 200) {
				activity.finish();
				AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
			} else {
				showToast(obj.msg);
			}

		} else if (msg.what == 1048580) {
			showToast(R.string.base_server_error_tip);
		}
	}

	@Override
	public void onBackPressed() {
		activity.finish();
	}

	@Override
	protected void initView() {
		paymentService = ServiceRegistry.getService(LoanContract.class);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the value openArchives passes, and a result counts only when the extra isSuccess
		// is true.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
			boolean isSuccess = data.getBooleanExtra("isSuccess", false);

			if (isSuccess) {
				// The count is persisted before the refresh so that bindData rereads the new
				// value. For example, 1 becomes 0, and for loan type 2 the modify button is then
				// disabled.
				modifyCount--;
				ConfigStore.getInstance().put("lakala_bank_modify_count", modifyCount);

				refreshBankCard();
			}
		}
	}


	private void refreshBankCard() {
		BankUserRrecord bankUserRrecord = BankCardUtils
				.getCurrentBankCard();
		// If no current card is returned nothing is rebound, although the modify count has already
		// been reduced.
		if (bankUserRrecord != null) {
			homeStatusInfo.repayment.bankName = bankUserRrecord.bankName;
			homeStatusInfo.repayment.bankkNumber = bankUserRrecord.bankNumber;
			homeStatusInfo.repayment.bankLogo = bankUserRrecord.bankLogo;
			homeStatusInfo.repayment.bankBackground = bankUserRrecord.bankBackground;

			bindData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_overdue_affirm:
			showMessage(R.string.base_dialog_text_submit);
			// Submits with a fixed first argument of 0, the selected bank id and the loanType read
			// in bindData; paymentService is the one fetched in initView.
			paymentService.submitRepayment(String.valueOf(0), homeStatusInfo.repayment.bankid,loanType);
			trackClick("AE00156");
			break;
		case R.id.tv_modify:
			showModifyDialog();
			trackClick("AE00155");
			break;
		case R.id.header_back:
			onBackPressed();
			trackClick("AE00154");
			break;
		case R.id.tv_why_fail:
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", activity.getString(R.string.h5_help_detail));
			intent.putExtra("url", ConfigManager.get("faq_payback_fail_url"));
			startActivity(intent);
			trackClick("AE00157");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			activity = getActivity();
			LayoutInflater localInflater = activity.getLayoutInflater();
			rootView = localInflater.inflate(R.layout.fragment_repayment_affirm,
					null);
			gotoLogin();
			bindData();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private boolean isLakalaBank() {
		return "2".equals(loanType);
	}

	private void disableModifyIfExhausted() {
		// Disables the button only when loanType is 2 and the count is exactly 0; other loan types
		// can always change the card, and nothing here enables the button again.
		if (isLakalaBank() && modifyCount == 0) {
			modifyButton.setTextColor(getResources().getColor(R.color.color_enabled));
			modifyButton.setEnabled(false);
		}
	}

	private void showModifyDialog() {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		// Loan type 2 gets its own dialog text. Confirming dismisses the dialog before the card
		// screen opens.
		String message = isLakalaBank() ? getString(R.string.my_bank_modify_lakala_card_dialog_msg1) : getString(R.string.drawings_modify_card_tip);
		dialog.setMessage(message);
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openArchives();
			}
		});
		dialog.show();
	}

	private void openArchives() {
		FragmentNavigator.startActivityForResult(activity, ArchivesActivity.class, 101, 1000);
	}

}
