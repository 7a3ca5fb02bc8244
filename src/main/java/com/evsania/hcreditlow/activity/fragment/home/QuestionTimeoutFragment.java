/*
 * Shows a static timeout screen whose only action opens VerifyActivity, while a rolling tip view
 * and an advertisement view animate. onCreateView inflates the layout once, then gotoLogin wires
 * the progress click and findViews caches the two custom views. onResume refreshes the tips and
 * starts the ad scrolling, and onDestroy stops it.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AdvertisementRelativeLayout;
import com.evsania.hcreditlow.view.RollingRelativeLayout;

/**
 * 问题超时界面
 */
public class QuestionTimeoutFragment extends BaseHomeFragment implements OnClickListener {
	
	/**父Activity*/
	private Activity activity;
	
	private View rootView;
	
	private RollingRelativeLayout rollingView;
	
	private AdvertisementRelativeLayout adView;
	
	/**
	 * Registers this fragment as the click listener for the progress link.
	 */
	private void gotoLogin() {
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
	}

	private void findViews() {
		rollingView = (RollingRelativeLayout)rootView.findViewById(R.id.rolling_view);
		adView = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
	}
	
	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
	}

	@Override
	protected void initView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_view_progress:
			// The bundle carries a title string and type 1 rather than a repayment id; 22 is the
			// request code passed through.
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.progress_borrow_detail_title));
			bundle.putInt("type", 1);
			FragmentNavigator.startActivityForResultWithBundle(activity, VerifyActivity.class, 22, bundle);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused. A reused view is detached from its old parent before being
		// returned, since a view cannot have two parents.
		if (rootView == null) {
			activity = getActivity();
			LayoutInflater localInflater = activity.getLayoutInflater();
			rootView = localInflater.inflate(R.layout.fragment_question_timeout, null);
			gotoLogin();
			findViews();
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
		// Scrolling is stopped before super.onDestroy, and the null check covers a fragment
		// destroyed before its view was created.
		if (adView != null) {
			adView.stopScroll();
		}
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both views are set in onCreateView, which runs before onResume for a fragment with a
		// view, so they are used here without null checks.
		rollingView.applyTips();
		adView.startScroll();
	}

}
