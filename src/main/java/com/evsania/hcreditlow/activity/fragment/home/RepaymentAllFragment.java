/*
 * Shows a one-time full repayment screen and submits it. onCreateView inflates the layout once,
 * gotoLogin binds the views and click listeners, and fillRepaymentInfo renders the inherited
 * homeStatusInfo into them, preferring a copy held in ConfigStore under HOME_STATUS_INFO. Tapping
 * the repay button reads the amount back from repayMoneyView and passes it, with the card id and
 * product type, to the LoanContract service. onMessage either toasts the error or finishes the
 * host activity and sends a home update broadcast. Changing the card goes through a confirm dialog
 * to ArchivesActivity; a successful result copies the current bank card into homeStatusInfo and
 * renders again.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.presenter.account.LoanContract;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.BankCardUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * @desc 一次性还款
 */
public class RepaymentAllFragment extends BaseHomeFragment implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Captured on first view creation and used for image loading, dialogs, navigation, the
     * broadcast and finishing.
     */
    private Activity hostActivity;
    /**
     * Inflated once and reused when the view is recreated; null means the views and listeners have
     * not been bound yet.
     */
    private View rootView;


    private TextView overdueFineView;
    
    private TextView repayMoneyView;

    private TextView unrepaidPeriodsView; // 还有几期

    private TextView bankInfoView;
    private ImageView bankIconView;

    /**
     * Looked up from ServiceRegistry in initView; submitRepayment calls it, so initView must have
     * run before the repay button is tapped.
     */
    private LoanContract repaymentApi;

    /**
     * Last amount parsed from repayMoneyView; if the field is blank at submit time the previous
     * value, or 0.0 if none, is sent.
     */
    private double repayMoney;

    private TextView penaltyRateView;
    private TextView overdueNotPayView; // 逾期未还,
    
    /**
     * Read from ConfigManager in fillRepaymentInfo and sent with each repayment submission.
     */
    private String productType;
    @Override
    protected void initView() {

        repaymentApi = ServiceRegistry.getService(LoanContract.class);

    }

    
    /**
     * Binds the views this fragment updates and registers it as click and focus listener; it must
     * run before fillRepaymentInfo, which writes into these fields. onClick acts on header_back,
     * tv_modify and tv_repayment_all.
     */
    private void gotoLogin() {

        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.repayment_all_title);
        rootView.findViewById(R.id.header_back).setOnClickListener(RepaymentAllFragment.this);

        repayMoneyView = (TextView) rootView.findViewById(R.id.tv_repayment_all_repay_money);

        overdueNotPayView = (TextView) rootView.findViewById(R.id.tv_overdue_not_pay);

        repayMoneyView.setOnFocusChangeListener(RepaymentAllFragment.this);

        bankInfoView = (TextView) rootView.findViewById(R.id.tv_bank_info);

        bankIconView = (ImageView) rootView.findViewById(R.id.iv_bank_icon);

        unrepaidPeriodsView = (TextView) rootView.findViewById(R.id.tv_not_repayment_periods);

        overdueFineView = (TextView) rootView.findViewById(R.id.tv_repayment_all_overdue_fine);

        penaltyRateView = (TextView) rootView.findViewById(R.id.tv_repaymentall_penalty_rate);

        rootView.findViewById(R.id.tv_repayment_all).setOnClickListener(RepaymentAllFragment.this);
        rootView.findViewById(R.id.tv_modify).setOnClickListener(RepaymentAllFragment.this);
        rootView.findViewById(R.id.tv_why_fail).setOnClickListener(RepaymentAllFragment.this);

    }

    private void fillRepaymentInfo() {
        // homeStatusInfo is overwritten with whatever the store holds under this key. Once the
        // entry has been removed, the current homeStatusInfo is kept.
        HomeStatusInfo storedInfo = ConfigStore.getInstance().getTyped("HOME_STATUS_INFO", HomeStatusInfo.class);
        if (storedInfo != null) {
            homeStatusInfo = storedInfo;
        }
        productType = ConfigManager.getValue("loan_product_type");
        
        // With no info from either the store or the inherited field, nothing is rendered and the
        // views keep their layout defaults.
        if (homeStatusInfo != null) {

            // The entry is consumed so that a later call, such as from refreshBankCard, renders
            // the in-memory copy that was just edited instead of reloading the stored one over it.
            ConfigStore.getInstance().remove("HOME_STATUS_INFO");
           
            // diffcount is shown as a positive day count of at least one: -3 becomes 3, 0 becomes
            // 1, and 5 stays 5.
            int diff = homeStatusInfo.repayment.diffcount;
            
            if(diff < 0){
                diff = -diff ;
            }
            if(diff == 0){
                diff = 1 ;
            }
            String overueDay = getString(R.string.overdue_repay_affirm_day_layble);
            // The whole formatted day phrase is wrapped in a red font tag, joined with the fixed
            // label and parsed by Html.fromHtml, so only the day phrase is coloured.
            String even = "<font color='#f04141'>"
                    + String.format(overueDay, String.valueOf(diff))
                    + "</font>";
            
            String center = getString(R.string.repayment_all_fast_repay_lable);              
            overdueNotPayView.setText(Html.fromHtml(even + center));
            // 还款金额
            repayMoneyView.setText(TextUtils2.formatDecimal(homeStatusInfo.repayment.surplusAmount));

            // The logo is loaded only when bankLogo has text; otherwise bankIconView keeps its
            // current image. The loading drawable serves as both placeholder and error image.
            if (TextUtils2.isNotBlank(homeStatusInfo.repayment.bankLogo)) {
                ImageLoader.getInstance().display(hostActivity,
                                                  homeStatusInfo.repayment.bankLogo,
                                                  bankIconView,
                                                  R.drawable.bg_img_loading_s,
                                                  R.drawable.bg_img_loading_s);
            }
            
            if(!TextUtils2.isBlank(homeStatusInfo.repayment.bankkNumber)) {
                // Keeps the last four characters, e.g. a number ending 5678 shows as the bank name
                // followed by （尾号5678）. bankName is concatenated directly, so it must be non-null
                // whenever a number is present.
                String endNumber = TextUtils2.substringFrom(homeStatusInfo.repayment.bankkNumber, homeStatusInfo.repayment.bankkNumber.length() - 4);
                String perilDescFront = homeStatusInfo.repayment.bankName.concat("（尾号");
                perilDescFront = perilDescFront.concat(endNumber).concat("）");
                bankInfoView.setText(perilDescFront);

            }
            overdueFineView.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.nowlatefeeamount));
            penaltyRateView.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.nowcapitalamount));
        }
    }

    /**
     * Asks for confirmation before switching cards; only the OK button is wired here, and it
     * dismisses the dialog before opening the archives screen.
     */
    private void showModifyCardDialog() {

        final com.evsania.hcreditlow.view.AffirmCancelDialog dialog =
            new com.evsania.hcreditlow.view.AffirmCancelDialog(this.hostActivity);
        dialog.setMessage(getString(R.string.drawings_modify_card_tip));
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openArchives();
            }
        });
        dialog.show();

    }

    private void openArchives() {
        // Request code 1000 must match the check in onActivityResult; 101 is passed to
        // FragmentNavigator as given.
        FragmentNavigator.startActivityForResult(this.hostActivity,
                ArchivesActivity.class, 101, 1000);
    }

    private void submitRepayment() {

        // The amount comes from the displayed text rather than from homeStatusInfo, so it is
        // whatever fillRepaymentInfo last rendered through formatDecimal; Double.valueOf throws
        // NumberFormatException if that text does not parse as a double.
        String amountText = repayMoneyView.getText().toString().trim();

        if (TextUtils2.isNotBlank(amountText)) {
            repayMoney = Double.valueOf(amountText);
        }

        showMessage(R.string.base_dialog_text_submit);

        // The amount is sent in Double string form, e.g. 1200.5 gives "1200.5" and 1200 gives
        // "1200.0"; homeStatusInfo must be non-null for the card id.
        repaymentApi.submitRepayment(String.valueOf(repayMoney),
                                     homeStatusInfo.repayment.bankid,productType);

    }

    /**
     * Copies the card returned by BankCardUtils into homeStatusInfo.repayment and renders again;
     * if no card is returned the screen stays as it is. homeStatusInfo must be non-null here.
     */
    private void refreshBankCard() {

        BankUserRrecord bankInfo = BankCardUtils.getCurrentBankCard();

        if (bankInfo != null) {
            homeStatusInfo.repayment.bankName = bankInfo.bankName;
            homeStatusInfo.repayment.bankkNumber = bankInfo.bankNumber;
            homeStatusInfo.repayment.bankLogo = bankInfo.bankLogo;
            homeStatusInfo.repayment.bankBackground = bankInfo.bankBackground;

            fillRepaymentInfo();
        }
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        // For this code the payload is a DynaCommonResult: any retcode other than 200 shows its
        // msg as a toast, while 200 closes the host activity and sends a home update broadcast
        // with value 3.
        if (message.what == 1048579) {
            DynaCommonResult result = (DynaCommonResult) message.obj;

            if (result.retcode != 200) {
                showToast(result.msg);
            } else {

                hostActivity.finish();
                AppUiHelper.sendHomeUpdateBroadcast(hostActivity, 3);
            }

        } else if (message.what == 1048580) {
            // This code only shows the generic server error tip.
            showToast(R.string.base_server_error_tip);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before finishing the host activity.
        NetworkUtils.hideSoftInput(hostActivity);
        hostActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {

            // Only a RESULT_OK reply whose isSuccess extra is true refreshes the card; a cancelled
            // result, null data or a missing extra leaves everything unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    refreshBankCard();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.header_back) {
            onBackPressed();
        } else if (id == R.id.tv_modify) {
            showModifyCardDialog();
        } else if (id == R.id.tv_repayment_all) {
            submitRepayment();
        }

   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        // The first call inflates and binds; later calls reuse the same view and first detach it
        // from any old parent, because a view can have only one parent.
        if (rootView == null) {
            hostActivity = getActivity();
            rootView =
                hostActivity.getLayoutInflater().inflate(R.layout.fragment_repayment_all, null);
            gotoLogin();
            fillRepaymentInfo();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Required by OnFocusChangeListener; focus changes on the amount view are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }
    
   
    
}
