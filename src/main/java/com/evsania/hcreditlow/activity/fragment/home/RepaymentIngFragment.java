/*
 * Shows a repayment in progress: the paying card, the applied amount and the period information,
 * with an animated status icon. onCreateView inflates once; gotoLogin binds the views and takes
 * the icon's AnimationDrawable; fillRepaymentInfo reads isOverdue from the arguments and renders
 * homeStatusInfo. The period and label texts depend on two switches, loan_product_type equal to
 * "2" and isOverdue, which give four layouts. Without repayment info, a placeholder status and a
 * zero amount are shown. The animation runs from onResume until onDestroy.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * @desc 还款中
 */
public class RepaymentIngFragment extends BaseHomeFragment implements
        View.OnClickListener {

    private Activity hostActivity;
    private View rootView;

    private TextView statusView;
    
    private TextView bottomTipView; 
    private TextView accountMoneyView;
    private TextView accountPeriodsView;
    /**
     * Started in onResume and stopped in onDestroy.
     */
    private AnimationDrawable statusAnimation;

    /**
     * Set from the isOverdue argument; false when there are no arguments or the key is missing.
     */
    private boolean isOverdue;
    private ImageView topStatusIcon;//更新top动画
    private TextView repayLabelView;
    private TextView periodsView;

    private void gotoLogin() {

        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(
                RepaymentIngFragment.this);
        topStatusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusView = (TextView) rootView.findViewById(R.id.tv_top_status);
        periodsView = (TextView) rootView.findViewById(R.id.tv_repayment_periods);
        repayLabelView =(TextView) rootView.findViewById(R.id.tv_repayment_repay_lable);
        accountMoneyView = (TextView) rootView
                .findViewById(R.id.tv_account_money_ing);
        accountPeriodsView = (TextView) rootView
                .findViewById(R.id.tv_account_periods_num);
        bottomTipView = (TextView) rootView.findViewById(R.id.tv_repayment_bottom);

        // The icon's drawable must be an AnimationDrawable, or this cast fails.
        statusAnimation = (AnimationDrawable) topStatusIcon.getDrawable();

    }

    private void fillRepaymentInfo() {

        // Without arguments, isOverdue keeps its previous value, which is false at first.
        if (getArguments() != null) {
            isOverdue = getArguments().getBoolean("isOverdue", false);
        }

        if (homeStatusInfo != null && homeStatusInfo.repayment != null) {
            String bankName = homeStatusInfo.repayment.bankName;
            String bankNumber = homeStatusInfo.repayment.bankkNumber;

            // The status line is set only when bankName has text. A null card number gives an
            // empty tail; a number ending 5678 gives the bank name, then (尾号5678) in red.
            if (TextUtils2.isNotBlank(bankName)) {
                String endNumber = bankNumber == null ? "" :
                    TextUtils2.substringFrom(bankNumber, bankNumber.length() - 4);
                bankName = bankName + "<font color='#f04141'>" + "(尾号" + endNumber + ")" + "</font>";

                String status = String.format(getString(R.string.repayment_status_ing_lable),
                                              bankName);
                statusView.setText(Html.fromHtml(status));
            }

            // Shows the applied repayment amount in yuan.
            accountMoneyView.setText(TextUtils2
                    .formatYuanCn(homeStatusInfo.repayment.applyrepaymentamount));

            String productType = ConfigManager.getValue("loan_product_type");
            if ("2".equals(productType)) {
            	//逾期...
            	if(isOverdue){
                    bottomTipView.setVisibility(View.GONE);
                    repayLabelView.setText(getString(R.string.overdue_repay_not_pay_total_tip_lakala));
                    periodsView.setText(getString(R.string.drawings_progress_by_stages_lable));
                    accountPeriodsView.setText("共"+homeStatusInfo.repayment.totalperiod+"期");
            	}else{
            		
            		String period = String.format(hostActivity.getString(R.string.repayment_periods_ratio_lable),
                            homeStatusInfo.repayment.repayperiod, homeStatusInfo.repayment.totalperiod);
                    // Same split as on the instalment screen: the first character stays plain,
                    // index 1 up to the slash turns red, and the rest is appended plain. The text
                    // must contain a slash at index 1 or later.
                    int index = period.indexOf("/");
                    StringBuilder periodSbuffer = new StringBuilder(period.substring(0, 1)).append("<font color='#f04141'>").append(period.substring(1, index)).append("</font>");
                    periodSbuffer.append(period.substring(index));
                    accountPeriodsView.setText(Html.fromHtml(periodSbuffer.toString()));
                    
                    repayLabelView.setText(getString(R.string.repayment_the_current_repay_money_lable));
                    periodsView.setText(getString(R.string.repayment_by_stages_lable));
                    bottomTipView.setVisibility(View.GONE);
            	}
            	
            } else {
            	// For other product types, only the overdue case shows the bottom tip; the
            	// non-overdue case shows the ratio without colouring.
            	if(isOverdue){
            		bottomTipView.setVisibility(View.VISIBLE);
            		repayLabelView.setText(getString(R.string.repayment_account_money_lable));
            		periodsView.setText(getString(R.string.drawings_progress_by_stages_lable));
            		accountPeriodsView.setText("共"+homeStatusInfo.repayment.totalperiod+"期");
            	} else {
            		String period = String.format(hostActivity.getString(R.string.repayment_periods_ratio_lable),
                            homeStatusInfo.repayment.repayperiod, homeStatusInfo.repayment.totalperiod);
            		accountPeriodsView.setText(period);
                    repayLabelView.setText(getString(R.string.repayment_the_current_repay_money_lable));
                    periodsView.setText(getString(R.string.repayment_by_stages_lable));
                    bottomTipView.setVisibility(View.GONE);
				}
            }
                    

        } else {

            // With no repayment info, the status shows a fixed placeholder with a red card tail,
            // and the amount shows zero in yuan; the period views keep their layout defaults.
            String status = String.format(getString(R.string.repayment_status_ing_lable),
                    "null<font color='#f04141'>" + "(尾号null)" + "</font>");
            statusView.setText(Html.fromHtml(status));

            accountMoneyView.setText(TextUtils2.formatYuan((double) 0));

        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tv_view_progress) {
            // Does nothing without repayment info, so no event is logged in that case either.
            if (homeStatusInfo != null && homeStatusInfo.repayment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("repaymentID",
                        homeStatusInfo.repayment.repaymentID);
                bundle.putInt("homeStatus", homeStatusInfo.status);
                FragmentNavigator.startActivityWithBundle(hostActivity,
                        VerifyActivity.class,
                        22,
                        bundle);
                trackClick("AE00158");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        // Inflates and binds only on first creation; later calls detach the reused view from its
        // old parent before returning it.
        if (rootView == null) {
            hostActivity = getActivity();
            rootView = hostActivity.getLayoutInflater()
                    .inflate(R.layout.fragment_repayment_ing, null);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animation is null when the view was never created.
        if (statusAnimation != null) {
            statusAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume.
        if (statusAnimation != null) {
            statusAnimation.start();
        }
    }
}
