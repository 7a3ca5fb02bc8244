/*
 * Shows the user's bank cards and credit cards in two lists on a cached view. onCreateView builds
 * the view and starts loadBankList. The reply comes back in onMessage, which either fills both
 * lists through updateBankLists or switches to the reload view. Card taps, the add buttons and the
 * edit dialog all open ArchivesActivity with request code 1000, and onActivityResult reloads the
 * lists when that activity returns isSuccess true. Each successful load also stores the first bank
 * card locally on a background thread.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.adapter.BankCardAdapter;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.model.BankInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.NoNetRefreshView;

import java.util.ArrayList;
import java.util.Map;

public class MyBankListFragment extends BasicFragment implements View.OnClickListener{

	private View rootView;
	private Activity activity;
	/**
	 * True only when loan_product_type equals "2". It is set once, when the view is first built.
	 */
	private boolean canModifyBank;

	private ListView bankListView;
	private ListView creditListView;
	private NoNetRefreshView noNetView;
	private View listLayout;

	private HomeView bankListService;
	private BankCardAdapter bankAdapter;
	private BankCardAdapter creditAdapter;

	/**
	 * Key 1 feeds the bank list and key 2 the credit list. A null map leaves both lists and hints
	 * as they were. Each adapter is cleared before it is refilled, so a reload never duplicates
	 * rows.
	 */
	private void updateBankLists(Map<Integer,ArrayList<BankInfo>> lists){
		if (lists!= null) {
			ArrayList<BankInfo> bankLists = lists.get(1);
			// A missing or empty bank list shows the add-bank hint. Otherwise the hint is hidden
			// and the first card is saved locally.
			if(CollectionUtils.isEmpty(bankLists)){
				bankAdapter.clear();
				bankAdapter.notifyDataSetChanged();
				showAddBankHint();
			}else{
				bankAdapter.clear();
				bankAdapter.addBanks(bankLists);
				bankAdapter.notifyDataSetChanged();
				hideAddBankHint();
				saveBankRecord(bankLists.get(0));
			}
			ArrayList<BankInfo> creditLists = lists.get(2);
			if(CollectionUtils.isEmpty(creditLists)){
				creditAdapter.clear();
				creditAdapter.notifyDataSetChanged();
				showAddCreditHint();
			}else{
				creditAdapter.clear();
				creditAdapter.addBanks(creditLists);
				creditAdapter.notifyDataSetChanged();
				// The add-credit hint stays visible until five cards are listed: four cards still
				// show it, five or more hide it.
				if (creditLists.size() >= 5) {
					hideAddCreditHint();
				} else {
					showAddCreditHint();
				}
			}
		}
	}

	private void initViews(){
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.my_bank_list_title);

		noNetView = (NoNetRefreshView)rootView.findViewById(R.id.load_error_view);
		noNetView.findViewById(R.id.click_to_reload).setOnClickListener(this);
		rootView.findViewById(R.id.tv_add_bank).setOnClickListener(this);
		rootView.findViewById(R.id.tv_add_credit).setOnClickListener(this);

		bankAdapter = new BankCardAdapter(activity);
		bankListView = (ListView)rootView.findViewById(R.id.bank_list_view);
		listLayout = rootView.findViewById(R.id.sll_list_layout);
		// The list area and the error view both start hidden, and onMessage reveals one of them
		// once the load answers.
		listLayout.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		AppUiHelper.setupPlainListView(bankListView);
		bankListView.setAdapter(bankAdapter);
		bankAdapter.setOnBankCardClickListener( new BankCardAdapter.OnBankCardClickListener() {
			@Override
			public void onBankCardClick(BankInfo bankInfo) {
				// The modify dialog opens only when modification is allowed and modifynum is in
				// the range [0, limitmodifynum). With a limit of 3, counts 0, 1 and 2 open it,
				// while 3 or a negative count goes straight to ArchivesActivity.
				if(canModifyBank && bankInfo.modifynum >= 0 && bankInfo.modifynum < bankInfo.limitmodifynum){
					showModifyDialog(bankInfo.limitmodifynum);
				}else{
					FragmentNavigator.startActivityForResult(activity, ArchivesActivity.class, 101, 1000);
				}
			}
		});

		creditAdapter = new BankCardAdapter(activity);
		creditListView = (ListView)rootView.findViewById(R.id.credit_list_view);
		AppUiHelper.setupPlainListView( creditListView);
		creditListView.setAdapter(creditAdapter);
		
		creditAdapter.setOnBankCardClickListener(new BankCardAdapter.OnBankCardClickListener() {
			@Override
			public void onBankCardClick(BankInfo bankInfo) {
				// Passes the tapped BankInfo under the key bankinfo, along with 26 and request
				// code 1000.
				Bundle bundle = new Bundle();
				bundle.putSerializable("bankinfo",bankInfo);
				FragmentNavigator.startActivityForResultWithBundle(activity, ArchivesActivity.class
						, 26, 1000, bundle);
			}
		});
	}
	private void showAddBankHint(){
		rootView.findViewById(R.id.ll_add_bank_wrap).setVisibility(View.VISIBLE);
	}

	private void showAddCreditHint(){
		rootView.findViewById(R.id.ll_add_credit_wrap).setVisibility(View.VISIBLE);
	}

	private void hideAddBankHint(){
		rootView.findViewById(R.id.ll_add_bank_wrap).setVisibility(View.GONE);
	}

	private void hideAddCreditHint(){
		rootView.findViewById(R.id.ll_add_credit_wrap).setVisibility(View.GONE);
	}

	/**
	 * Shows the loading text and sends the request. The reply is delivered to onMessage, not
	 * returned here.
	 */
	void loadBankList() {
        showMessage(R.string.base_dialog_text_loading);
		bankListService.loadAgreement();
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if(msg.what == 1610612749){
			DynaCommonResult result = (DynaCommonResult)msg.obj;
			// A non-200 retcode shows the server message and then closes the whole screen.
			if(result.retcode != 200){
				showToast(result.msg);
				activity.finish();
			}else{
				// Parse or update errors are only logged. The list area is still revealed with
				// whatever the adapters hold.
				try{
					updateBankLists(HomeDataParser.parseBankCards( result.data));
				}catch(Exception e){
                    Logger.debug(className, e.getMessage());
				}
				noNetView.stopLoading();
				noNetView.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
			}
		} else if(msg.what == 1610612750){
			showToast(R.string.base_network_error);
			noNetView.setVisibility(View.VISIBLE);
			noNetView.stopLoading();
			listLayout.setVisibility(View.GONE);
		} else if(msg.what == 1000007){
			noNetView.setVisibility(View.VISIBLE);
			noNetView.stopLoading();
			listLayout.setVisibility(View.GONE);
		}
	}

	void saveBankRecord(final BankInfo bankInfo) {
		// Runs off the main thread. All records for the account are deleted before saving, so each
		// save replaces the earlier stored card instead of adding another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BankUserRrecord record = new BankUserRrecord(UserContext.getUser().getAccountId(),
						bankInfo.bankcode, bankInfo.banknumber, bankInfo.bankname, bankInfo.banktype,
						bankInfo.openprovince, bankInfo.opencity);
				record.bankLogo = bankInfo.bankLogo;
				record.bankBackground = bankInfo.bankBackground;
				BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", record.accountId);
				BankUserRrecord.save(record);
			}
		}).start();
	}

	void showModifyDialog( int limit){
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		// The limit fills the placeholder in the dialog's format string.
		dialog.setMessage( String.format(getString(R.string.my_bank_modify_lakala_card_dialog_msg), limit));
		dialog.setMessageGravity(Gravity.LEFT);
		// Confirming takes the same route as a tap that is not eligible for modification.
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FragmentNavigator.startActivityForResult(activity, ArchivesActivity.class, 101, 1000);
			}
		});
		dialog.show();
	}
	
	@Override
	protected void initView() {
		bankListService = ServiceRegistry.getService(HomeView.class);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1000 with RESULT_OK and an isSuccess extra of true triggers a reload. Any
		// other result keeps the current lists.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					loadBankList();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			activity.finish();
			trackClick("AE00034");
			break;
		case R.id.click_to_reload:
			// Restarts the reload view's spinner. onMessage stops it when the reply arrives.
			noNetView.startLoading();
			loadBankList();
			break;
		case R.id.tv_add_bank:
			Bundle bundle = new Bundle();
			// Adding a bank card sends from=0 with 101. The credit button sends 11 instead and no
			// bundle.
			bundle.putInt("from", 0);
			FragmentNavigator.startActivityForResultWithBundle(activity, ArchivesActivity.class, 101, 1000, bundle);
			trackClick("AE00035");
			break;
		case R.id.tv_add_credit:
			FragmentNavigator.startActivityForResult(activity, ArchivesActivity.class, 11, 1000);
			trackClick("AE00036");
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null){
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_my_bank_list, null);
			initViews();
			loadBankList();
			canModifyBank = "2".equals(ConfigManager.getString("loan_product_type") );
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
