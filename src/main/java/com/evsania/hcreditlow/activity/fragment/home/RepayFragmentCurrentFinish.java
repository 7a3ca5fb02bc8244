/*
 * Shows the current-period repayment card with the next bill time, the next due date with the days
 * remaining, the period ratio and the bank card tail, all taken from the inherited homeStatusInfo.
 * onCreateView inflates the layout once and runs gotoLogin, which caches the views and wires the
 * clicks, then bindData, which fills them. The progress link opens VerifyActivity with the
 * repayment id. The repay button stores homeStatusInfo in ConfigStore under HOME_STATUS_INFO, the
 * same key RepaymentAffirmFragment reads and removes in its bindData.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * 当期跟结清的合一
 */
public class RepayFragmentCurrentFinish extends BaseHomeFragment implements
		OnClickListener {

	private View rootView;
	private Activity activity;

	private TextView topStatus;
	private TextView dueTime;
	private TextView periodsNum;
	private TextView bankCard;
	private TextView repayButton;
	private String loanProductType;
	
	private void gotoLogin() {
		topStatus = (TextView) rootView.findViewById(R.id.tv_top_status);
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
		dueTime = (TextView) rootView.findViewById(R.id.tv_overdue_due_time);
		periodsNum = (TextView) rootView
				.findViewById(R.id.tv_overdue_periods_num);
		bankCard = (TextView) rootView
				.findViewById(R.id.tv_repayment_bank_card);
		repayButton = (TextView) rootView.findViewById(R.id.tv_repayment);
		repayButton.setOnClickListener(this);
		// The repay button starts disabled, so clicks on it are ignored until it is enabled.
		repayButton.setEnabled(false);
	}

	/**
	 * Reads homeStatusInfo.repayment with no null check, so both must be set before the view is
	 * first created.
	 */
	private void bindData() {
		loanProductType = ConfigManager.get("loan_product_type");
		String billTime = DateUtils.format(homeStatusInfo.repayment.nextbilltime,
				"yyyy-MM-dd HH:mm:ss");
		// The bill time is wrapped in parentheses and red HTML, then placed into the label's
		// placeholder; Html.fromHtml renders the color.
		String topStatusText = String.format(
				getString(R.string.repayment_current_finish_top_lable),
				"<font color='#ED0202'>" + "(" + billTime + ")" + "</font>");

		topStatus.setText(Html.fromHtml(topStatusText));
		String nextRepaytime = DateUtils.format(homeStatusInfo.repayment.nextrepaytime,
				"yyyy-MM-dd HH:mm:ss");
		// diffcount sits in red between the date and the day suffix, so a diffcount of 5 shows a
		// red 5.
		dueTime.setText(Html.fromHtml(nextRepaytime + " 还有"
				+ "<font color='#ED0202'>" + homeStatusInfo.repayment.diffcount
				+ "</font>" + "天"));
		// Only repayperiod is colored red, while totalperiod fills the second placeholder as plain
		// text, so 3 of 12 shows just the 3 in red.
		String periods = String.format(
				activity.getString(R.string.repayment_periods_ratio_lable),
				"<font color='#ED0202'>" + homeStatusInfo.repayment.repayperiod
						+ "</font>", homeStatusInfo.repayment.totalperiod);
		periodsNum.setText(Html.fromHtml(periods));
		String bankkNumber = homeStatusInfo.repayment.bankkNumber;
		if (!TextUtils2.isBlank(bankkNumber)) {
			// Keeps the characters from index length minus 4, that is the last four of the number.
			// The br tag after the closing bracket becomes a line break in the HTML label.
			String bankNumberTail = TextUtils2.substringFrom(bankkNumber,
					bankkNumber.length() - 4);
			String bankText = homeStatusInfo.repayment.bankName + "（尾号 "
					+ bankNumberTail + "）" + "<br/>";
			String bankTips = String.format(
					getString(R.string.repayment_bank_tips_lable), bankText);
			bankCard.setText(Html.fromHtml(bankTips));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_view_progress:
			Bundle bundle = new Bundle();
			bundle.putString("repaymentID",
					homeStatusInfo.repayment.repaymentID);
			bundle.putInt("homeStatus", homeStatusInfo.status);
			FragmentNavigator.startActivityForResultWithBundle(activity,
					VerifyActivity.class, 22, bundle);
			break;
		case R.id.tv_repayment:
			// The whole status object is handed over through ConfigStore rather than through the
			// intent; 29 is the value passed to startActivity.
			ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
			FragmentNavigator.startActivity(activity, VerifyActivity.class, 29);
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			activity = getActivity();
			LayoutInflater localInflater = activity.getLayoutInflater();
			rootView = localInflater.inflate(
					R.layout.fragment_repay_current_finish, null);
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

}
