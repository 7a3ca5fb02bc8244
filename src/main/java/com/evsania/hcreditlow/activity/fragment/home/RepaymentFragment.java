/*
 * Shows the current instalment due: the due date with days left, the period ratio, the amount due,
 * the paying card and an optional same-day repayment tip. onCreateView inflates once, gotoLogin
 * binds the views, and fillRepaymentInfo renders the inherited homeStatusInfo as HTML-styled text.
 * The repay button either stores homeStatusInfo in ConfigStore under HOME_STATUS_INFO and opens
 * VerifyActivity with code 29, or shows the supplied content as a toast. The progress button opens
 * VerifyActivity with code 22. The advertisement view scrolls from onResume until onDestroy.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AdvertisementRelativeLayout;

/**
 * @desc 还款
 */
public class RepaymentFragment extends BaseHomeFragment
        implements
        View.OnClickListener {

    private Activity hostActivity;
    private View rootView;

    /**
     * Shows the amount due inside the status template.
     */
    private TextView statusView;
    private TextView dueTimeView; // 到期时间,
    private TextView periodView; // 第几期
    private TextView bankCardView;
    //当日还款功能 
    private TextView repayErrorTipsView;
    private TextView repayLabelView; //当日还款/逾期还款
    /**
     * Started in onResume and stopped in onDestroy.
     */
    private AdvertisementRelativeLayout adLayout;
    
    
    /**
     * Empty; all setup happens in onCreateView.
     */
    @Override
    protected void initView() {

    }
    
    /**
     * Binds views and click listeners; must run before fillRepaymentInfo, which writes into these
     * fields.
     */
    private void gotoLogin() {
        rootView.findViewById(R.id.tv_view_progress)
                .setOnClickListener(RepaymentFragment.this);

        statusView = (TextView) rootView.findViewById(R.id.tv_top_status);
        
        repayLabelView =(TextView) rootView.findViewById(R.id.tv_repayment_repay_lable);
        
        dueTimeView = (TextView) rootView.findViewById(R.id.tv_due_time);

        periodView = (TextView) rootView.findViewById(R.id.tv_periodnumber);
        
        bankCardView = (TextView) rootView.findViewById(R.id.tv_repayment_bank_card);
        
        //当日还款提示
        repayErrorTipsView = (TextView) rootView.findViewById(R.id.tv_repayment_error_tips);
        
        //立即还款
        rootView.findViewById(R.id.tv_repayment)
                .setOnClickListener(RepaymentFragment.this);
        
        adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);

    }

    /**
     * 填充还款信息.
     */
    private void fillRepaymentInfo() {

        // Renders nothing when homeStatusInfo is null. This screen does not read the stored
        // HOME_STATUS_INFO entry; it only removes any entry still held.
        if (homeStatusInfo != null) {

            ConfigStore.getInstance().remove("HOME_STATUS_INFO");
            
            if(!TextUtils2.isBlank(homeStatusInfo.repayment.repaytime)){
                
                // The date is reformatted with the given pattern. A diffcount of 0 appends a red
                // "as of today" note; any other value appends the count in red, e.g. 3 gives 还有3天
                // with the 3 coloured.
                StringBuilder dateSbuffer = new StringBuilder(DateUtils.formatDate(homeStatusInfo.repayment.repaytime, "yyyy-MM-dd HH:mm:ss"));
                // 0 是当日 其他就是还有几天  diffcount
                if(homeStatusInfo.repayment.diffcount == 0){
                    
                    dateSbuffer.append("  ").append("<font color='#f04141'>")
                    .append("截至今天")
                    .append("</font>");
                    
                }else{
                    
                    dateSbuffer.append("  ").append("还有").append("<font color='#f04141'>")
                    .append(homeStatusInfo.repayment.diffcount)
                    .append("</font>天");
                }
                
                String repayTime = dateSbuffer.toString();
                dueTimeView.setText(Html.fromHtml(repayTime));
              
                
            }
            
            // The ratio comes from a resource template filled with repayperiod and totalperiod.
            String period = String.format(hostActivity.getString(R.string.repayment_periods_ratio_lable),
                    homeStatusInfo.repayment.repayperiod, homeStatusInfo.repayment.totalperiod);
            //应还金额
            String repaypa = "<font color='#ED0202'>"
                    + TextUtils2.formatDecimal(homeStatusInfo.repayment.nowrepayamount) + "</font>";
            String productType = ConfigManager.getValue("loan_product_type");
            String statusDesc;
            // Both branches set the same repay label; they differ in how the period is styled and
            // in which status template is used.
            if ("2".equals(productType)) {
                // The period text is split around the slash: the first character stays plain, the
                // characters from index 1 up to the slash turn red, and the rest from the slash on
                // is appended plain. For example, text of the form A3/12 becomes A, a red 3, then
                // /12. The formatted text must contain a slash at index 1 or later.
                int indexPeriod = period.indexOf("/");
                StringBuilder periodSbuffer = new StringBuilder(period.substring(0, 1)).append("<font color='#f04141'>").append(period.substring(1, indexPeriod)).append("</font>");
                periodSbuffer.append(period.substring(indexPeriod));
                period = periodSbuffer.toString();
                periodView.setText(Html.fromHtml(period));
                statusDesc = getString(R.string.repayment_status_money_lable_lakala);
                repayLabelView.setText(getString(R.string.overdue_due_current_time));
                
            } else {
                periodView.setText(period);
                statusDesc = getString(R.string.repayment_status_money_lable);
                repayLabelView.setText(getString(R.string.overdue_due_current_time));
            }
            // The red amount HTML is substituted into the chosen template, and the whole string is
            // parsed as HTML.
            String statusStr = String.format(statusDesc, repaypa);
            statusView.setText(Html.fromHtml(statusStr));
            
            // The card line is the bank name, （尾号 and the last four digits, then a line break,
            // wrapped in the bank tip template; e.g. a number ending 5678 gives （尾号 5678）.
            if(!TextUtils2.isBlank(homeStatusInfo.repayment.bankkNumber)) {
                
                String bankNumber = homeStatusInfo.repayment.bankkNumber;
                
                if(!TextUtils2.isBlank(bankNumber)){
                    String endNumber = TextUtils2.substringFrom(bankNumber, bankNumber.length() - 4);
                    
                    StringBuilder bankSbuffer = new StringBuilder().append(homeStatusInfo.repayment.bankName).append("（尾号 ").append(endNumber).append("）").append("<br/>");
                    String perilDescFront = String.format(getString(R.string.repayment_bank_tips_lable), bankSbuffer.toString());
                    bankCardView.setText(Html.fromHtml(perilDescFront));
                    
                }
            }
            // 当日还款提示 ;
            if(TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgAll)){
                // The tip row and divider appear only when errormsgAll has text, but the displayed
                // tip is built from errormsgA in grey, errormsgB in red and errormsgC in grey,
                // with blank parts skipped.
                rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
                StringBuilder errorBuffer = new StringBuilder("");
                if(TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgA)){
                    errorBuffer = errorBuffer.append("<font color='#ababab'>").append(homeStatusInfo.repayment.errormsgA).append("</font>");
                }
                if(TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgB)){
                    errorBuffer = errorBuffer.append("<font color='#f04141'>").append(homeStatusInfo.repayment.errormsgB).append("</font>");
                }
                if(TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgC)){
                    errorBuffer = errorBuffer.append("<font color='#ababab'>").append(homeStatusInfo.repayment.errormsgC).append("</font>");
                }
                repayErrorTipsView.setText(Html.fromHtml(errorBuffer.toString()));
                //当日还款现金缺口提示
                repayLabelView.setText(getString(R.string.repayment_the_current_day_lable));
                
                // In same-day mode the label is switched and the period text is greyed; the else
                // branch does not restore either.
                periodView.setTextColor(Color.parseColor("#666666"));
                
            }else{
                // Both the tip row and the divider are hidden when there is no tip.
                rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
        	}
            
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates and binds only on first creation; later calls detach the reused view from its
        // old parent before returning it.
        if (rootView == null) {
            hostActivity = getActivity();
            rootView = hostActivity.getLayoutInflater().inflate(R.layout.fragment_repayment, null);
            gotoLogin();
            fillRepaymentInfo();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
   public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tv_repayment) {
            
            // isDayRepayment decides the action. True hands homeStatusInfo on through ConfigStore
            // and then starts VerifyActivity with code 29; false shows content only when it has
            // text. The click is logged either way.
            if(homeStatusInfo.repayment.isDayRepayment){
                
                // Stored before the activity starts, so the entry is present when the next screen
                // is created.
                ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
                
                FragmentNavigator.startActivity(hostActivity, VerifyActivity.class, 29);
                
            }else{
                if(TextUtils2.isNotBlank(homeStatusInfo.repayment.content)){
                    showToast(homeStatusInfo.repayment.content);
                }
            }
            trackClick("AE00153");

        } else if (id == R.id.tv_view_progress) {

            // Opens VerifyActivity with code 22, passing repaymentID and the numeric homeStatus in
            // the bundle.
            Bundle bundle = new Bundle();
            bundle.putString("repaymentID",
                             homeStatusInfo.repayment.repaymentID);
            bundle.putInt("homeStatus", homeStatusInfo.status);

            FragmentNavigator.startActivityWithBundle(hostActivity,
                                                      VerifyActivity.class,
                                                      22,
                                                      bundle);
            trackClick("AE00152");
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment whose view was never created.
		if(adLayout != null){
			adLayout.stopScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes ad scrolling each time the fragment resumes; this depends on gotoLogin having
		// already bound adLayout.
		adLayout.startScroll();
	}

}
