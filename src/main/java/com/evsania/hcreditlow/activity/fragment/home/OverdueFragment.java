package com.evsania.hcreditlow.activity.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * 逾期 (home type 13): the overdue amounts as OverdueWithholdingFragment shows them, plus the two
 * repay actions. Repay the overdue part opens VerifyActivity 30 (OverdueAffirmFragment), repay all
 * opens 31 (RepaymentAllFragment); both read the status from ConfigStore "HOME_STATUS_INFO".
 */
public class OverdueFragment extends OverdueWithholdingFragment {

	private ViewGroup wrapperView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = super.onCreateView(inflater, container, savedInstanceState);
		if (wrapperView == null) {
			wrapperView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_overdue, null);
			wrapperView.findViewById(R.id.tv_overdue_repay).setOnClickListener(this);
			wrapperView.findViewById(R.id.tv_overdue_repay_all).setOnClickListener(this);
		} else if (wrapperView.getParent() != null) {
			((ViewGroup) wrapperView.getParent()).removeView(wrapperView);
		}
		if (content.getParent() == null) {
			((ViewGroup) wrapperView.findViewById(R.id.fl_overdue_content)).addView(content);
		}
		return wrapperView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_overdue_repay || v.getId() == R.id.tv_overdue_repay_all) {
			if (homeStatusInfo != null && homeStatusInfo.repayment != null) {
				ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
				FragmentNavigator.startActivity(getActivity(), VerifyActivity.class,
						v.getId() == R.id.tv_overdue_repay ? 30 : 31);
			}
		} else {
			super.onClick(v);
		}
	}
}
