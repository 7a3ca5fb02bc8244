/*
 * Shows one card, read from the host activity's bankinfo extra, and lets the user change its
 * repayment day or unbind it. Both actions go through creditService, and the replies arrive in
 * onMessage, which updates the shown day or closes the screen. The changed flag records whether
 * any action succeeded. finishWithResult combines it with fromSource to choose between starting
 * VerifyActivity and returning isSuccess to the caller. The back key, the header arrow and a
 * successful unbind all leave through finishWithResult.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.api.bank.data.BankInfoResult;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.presenter.bank.BankService;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.DayPickerPopup;

public class MyCreditDetailFragment extends BasicFragment implements View.OnClickListener{
	private View rootView;
	private Activity activity;

	private BankService creditService;
	
	private TextView bankNameView;
	private TextView changeDateView;
	private ImageView bankIconView;
	private TextView bankNumberView;
	private TextView bankTypeView;
	private ImageView bankBackgroundView;
	private RelativeLayout itemBgLayout;

	/**
	 * Set by showBankInfo only when the extra is present. The unbind and repay-day actions read
	 * its id, so they depend on that extra.
	 */
	private BankInfo bankInfo;
	private int fromSource = -1;
	/**
	 * Becomes true after a successful repay-day change or unbind and is never reset, so one
	 * success is still reported if a later action fails.
	 */
	private boolean changed;
	/**
	 * Holds the picked day until the save reply arrives, so the label changes only after the
	 * server confirms with 200.
	 */
	private String newRepayday;

	/**
	 * Keeps only the last four characters, so 1234567812345678 becomes **** **** **** 5678.
	 * substring needs at least four characters.
	 */
	private String maskCardNumber(String cardNumber){
		return "**** **** **** " + cardNumber.substring(cardNumber.length() - 4);
	}

	private void initViews(){
		itemBgLayout = (RelativeLayout)rootView.findViewById(R.id.rl_item_bg);
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.my_credit_list_title);

		bankNameView = (TextView)rootView.findViewById(R.id.tv_bank_name);
		bankNumberView = (TextView)rootView.findViewById(R.id.tv_bank_number);
		bankIconView = (ImageView)rootView.findViewById(R.id.iv_bank_icon);
		bankBackgroundView = (ImageView)rootView.findViewById(R.id.iv_bank_bg);
		bankTypeView = (TextView)rootView.findViewById(R.id.tv_bank_type);
		changeDateView = (TextView)rootView.findViewById(R.id.tv_change_date);

		rootView.findViewById(R.id.tv_change_date).setOnClickListener(this);
		rootView.findViewById(R.id.tv_relieve_bind).setOnClickListener(this);

		showBankInfo();
	}
	private void showBankInfo(){
		if(activity.getIntent() != null){
			BankInfo bankInfo = (BankInfo)activity.getIntent().getSerializableExtra("bankinfo");
			if(bankInfo != null){
				this.bankInfo = bankInfo;
				// A banktype of 1 gets the deposit-card label and background. Every other value is
				// shown as a credit card.
				if(bankInfo.banktype == 1){
					bankTypeView.setText(R.string.bank_type_deposit_card);
					itemBgLayout.setBackgroundResource( R.mipmap.bg_item_bank);
				}else{
					bankTypeView.setText(R.string.bank_type_credit_card);
					itemBgLayout.setBackgroundResource( R.mipmap.bg_item_credit);
				}
				bankNumberView.setText(maskCardNumber(bankInfo.banknumber));
				// A repayday of 15 is shown as 每月15日.
				changeDateView.setText( "每月" + bankInfo.repayday +"日");
				bankNameView.setText(bankInfo.bankname);
				if(!TextUtils.isEmpty(bankInfo.bankLogo))
					ImageLoader.getInstance().loadImage(activity, bankInfo.bankLogo, bankIconView);
				// Without a background URL, the background image is hidden rather than loaded.
				if(TextUtils.isEmpty(bankInfo.bankBackground)){
					bankBackgroundView.setVisibility(View.GONE);
				}else{
					ImageLoader.getInstance().loadImage(activity, bankInfo.bankBackground, bankBackgroundView);
				}
			}
		}
	}

	void showRelieveBindDialog() {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		dialog.setMessage(getString(R.string.my_bank_credit_relieve_bind_dialog_msg));
		dialog.show();
		// Confirming dismisses the dialog and then requests removal by id. The success or failure
		// is handled in onMessage.
		dialog.setOkListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				creditService.removeBank(bankInfo.id);
			}
		});
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// 1610612749 is ignored here. 805306375 and 805306376 answer the unbind, and 805306373 and
		// 805306374 answer the repay-day save.
		if (msg.what != 1610612749) {
			if (msg.what == 805306375) {
				DynaCommonResult result = (DynaCommonResult)msg.obj;
				if (result.retcode != 200) {
					showToast(result.msg);
				} else {
					showToast(R.string.delete_credit_success_tip);
					changed = true;
					finishWithResult();
				}
			} else if (msg.what == 805306376) {
	            Logger.debug(className, "解除信用卡绑定失败");
				showToast(R.string.base_server_error_tip);
			}  else if (msg.what == 805306373) {
				DynaCommonResult result = (DynaCommonResult)msg.obj;
				if (result.retcode != 200) {
					showToast(result.msg);
				} else {
					// newRepayday is null only if no day was ever picked, and then the label is
					// left unchanged.
					if(newRepayday != null) changeDateView.setText("每月" + newRepayday +  "日");
					showToast(R.string.modify_repayday_success_tip);
					changed = true;
				}
			} else if (msg.what == 805306374) {
	            Logger.debug(className, "修改还款日失败");
				showToast(R.string.base_server_error_tip);
			}
		}
	}

	void showRepayDayPicker(){
		final DayPickerPopup picker = new DayPickerPopup(activity);
		picker.setOnDaySelectedListener(new DayPickerPopup.OnDaySelectedListener() {
			@Override
			public void onDaySelected(String day) {
				newRepayday = day;
				picker.dismiss();

				// Builds a separate BankInfoResult holding only the id, the new day, operateType 3
				// and banktype 2. The displayed bankInfo itself is not modified.
				BankInfoResult bankInfo = new BankInfoResult();
				bankInfo.id = MyCreditDetailFragment.this.bankInfo.id;
				bankInfo.repayday = day;
				bankInfo.operateType = 3;
				bankInfo.banktype = 2;
				showMessage(R.string.base_dialog_text_submit);
				String type = ConfigManager.getString("loan_product_type");
				creditService.saveBankCard(bankInfo,type);
			}
		});
		picker.dimBackground();
		picker.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Hides the keyboard before leaving, whichever branch is taken.
	 */
	void finishWithResult(){
		NetworkUtils.hideKeyboard(activity);
		if(fromSource == 2){
			if(changed){
				FragmentNavigator.startActivity(activity, VerifyActivity.class, 10);
				activity.finish();
			}else{
				activity.finish();
			}
		}else{
			// The caller always gets RESULT_OK from this branch, and isSuccess tells it whether
			// anything changed.
			Intent intent = new Intent();
			intent.putExtra("isSuccess", changed);
			activity.setResult(Activity.RESULT_OK,intent );
			activity.finish();
		}
	}

	@Override
	public void onBackPressed(){
		// Going through finishWithResult means a back press still delivers the isSuccess extra,
		// instead of the canceled result a plain finish would give.
		finishWithResult();
	}
	
	@Override
	protected void initView() {
		creditService = ServiceRegistry.getService(BankService.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			onBackPressed();
			break;
		case R.id.tv_change_date:
			showRepayDayPicker();
			break;
		case R.id.tv_relieve_bind:
			showRelieveBindDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call, so showBankInfo reads the intent extra only
		// at that point.
		if(rootView == null){
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_my_credit_detail, null);
			initViews();
		}else{
			// Reuse the cached view after detaching it from its previous parent
			ViewGroup parent = (ViewGroup)rootView.getParent(); 
			if(parent != null){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
}
