/*
 * Shows the overdue repayment card on the home screen from the inherited homeStatusInfo: amount
 * due, due time, period ratio, bank card tail, a top status line and an optional colored error
 * block. onCreateView inflates the layout once, then findViews caches the views and bindData fills
 * them. Later calls reuse the same rootView, so the data shown is what was bound at first
 * creation. onResume starts the status icon's frame animation and onDestroy stops it.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * 逾期代扣
 */
public class OverdueWithholdingFragment extends BaseHomeFragment implements
		OnClickListener {

	/** 父类的Activity */
	private Activity activity;
	/** 根View */
	private View rootView;
	/** 顶部提示 */
	private TextView topStatus;
	/** 待还全款 */
	private TextView accountMoney;
	/** 应还日期 */
	private TextView overdueDueTime;
	/** 期数 */
	private TextView periodsNum;
	/** 银行卡尾号 */
	private TextView bankCard;
	/** 顶部动画标志 */
	private ImageView statusIcon;

	/** 顶部动画 */
	private AnimationDrawable animation;
	
	/**错误提示*/
	private TextView errorTips;

	private void findViews() {
		topStatus = (TextView) rootView.findViewById(R.id.tv_top_status);
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
		statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
		accountMoney = (TextView) rootView
				.findViewById(R.id.tv_account_money_ing);
		overdueDueTime = (TextView) rootView
				.findViewById(R.id.tv_overdue_due_time);
		periodsNum = (TextView) rootView.findViewById(R.id.tv_account_periods_num);
		bankCard = (TextView) rootView.findViewById(R.id.tv_repayment_bank_card);
		// The icon's drawable in the layout must be an AnimationDrawable or this cast throws; the
		// animation is only started later, in onResume.
		animation = (AnimationDrawable) statusIcon.getDrawable();
		errorTips = (TextView) rootView.findViewById(R.id.tv_overdue_error_tips);
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Without repayment data the else branch shows a zero amount and clears the time and
		// periods, while the bank card, top status and error block keep their layout defaults.
		if (homeStatusInfo != null && homeStatusInfo.repayment != null) {
			accountMoney.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.nowrepayamount));
			if (!TextUtils2.isBlank(homeStatusInfo.repayment.repaytime)) {
				overdueDueTime.setText(Html.fromHtml(DateUtils
						.format(homeStatusInfo.repayment.repaytime,
								"yyyy-MM-dd HH:mm:ss")));
			}
			// The label's two placeholders take repayperiod and totalperiod in that order, so 3
			// and 12 fill them as 3 then 12.
			String periods = String.format(
					activity.getString(R.string.repayment_periods_ratio_lable),
					homeStatusInfo.repayment.repayperiod,
					homeStatusInfo.repayment.totalperiod);
			periodsNum.setText(periods);
			String bankName = homeStatusInfo.repayment.bankName;
			String bankkNumber = homeStatusInfo.repayment.bankkNumber;
			if (!TextUtils2.isBlank(bankkNumber)) {
				// The tail starts at index length minus 4, so a 16-character number starts at
				// index 12 and keeps its last four characters; the trailing br tag becomes a line
				// break once Html.fromHtml renders the label.
				String bankText = bankName + "（尾号 "+TextUtils2.substringFrom(bankkNumber, bankkNumber.length()-4) + "）" + "<br/>";
				String bankTips = String.format(getString(R.string.repayment_bank_tips_lable), bankText);
				bankCard.setText(Html.fromHtml(bankTips));
			}
			if (TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgtop)) {
				topStatus.setText(homeStatusInfo.repayment.errormsgtop);
			}
			// errormsgAll only decides whether the block shows, and its own text is never
			// displayed. The shown text joins errormsgA in grey, errormsgB in red and errormsgC in
			// grey, skipping blank parts, so A and C alone give two grey runs.
			if (TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgAll)) {
				StringBuilder stringBuilder = new StringBuilder("");
				if (TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgA)) {
					stringBuilder.append("<font color='#ababab'>").append(homeStatusInfo.repayment.errormsgA).append("</font>");
				}
				if (TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgB)) {
					stringBuilder.append("<font color='#f04141'>").append(homeStatusInfo.repayment.errormsgB).append("</font>");
				}
				if (TextUtils2.isNotBlank(homeStatusInfo.repayment.errormsgC)) {
					stringBuilder.append("<font color='#ababab'>").append(homeStatusInfo.repayment.errormsgC).append("</font>");
				}
				showErrorTips(stringBuilder.toString());
			}else {
				gotoLogin();
			}
		} else {
			accountMoney.setText(TextUtils2.formatYuanCn(0.0));
			overdueDueTime.setText("");
			periodsNum.setText("");
		}
	}

	/**
	 * 隐藏错误提示
	 */
	void gotoLogin() {
		errorTips.setVisibility(View.GONE);
		rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
	}

	/**
	 * 给提示框赋值
	 * @param error
	 */
	void showErrorTips(String error) {
		// The text is parsed as HTML so the font colors built in bindData take effect.
		errorTips.setText(Html.fromHtml(error));
		rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.VISIBLE);
		errorTips.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_view_progress:
			// 进度状态页
			if (homeStatusInfo != null && homeStatusInfo.repayment != null) {
				Bundle bundle = new Bundle();
				bundle.putString("repaymentID", homeStatusInfo.repayment.repaymentID);
				bundle.putInt("homeStatus", homeStatusInfo.status);
				FragmentNavigator.startActivityForResultWithBundle(activity, VerifyActivity.class, 22, bundle);
				
				trackClick("AE00158");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and kept in rootView. findViews must run before bindData,
		// which writes into the fields it sets.
		if (rootView == null) {
			activity = getActivity();
			LayoutInflater localInflater = activity.getLayoutInflater();
			rootView = localInflater.inflate(
					R.layout.fragment_overdue_withholding, null);
			findViews();
			bindData();
		} else {
			// A reused view may still be attached to its old container, and a view cannot have two
			// parents, so it is detached first.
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
		if (animation != null) {
			animation.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (animation != null) {
			animation.start();
		}
	}
}
