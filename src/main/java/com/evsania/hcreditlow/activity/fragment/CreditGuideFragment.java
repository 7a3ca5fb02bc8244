/*
 * Shows a credit guide page. The title and content come from a serializable CreditGuideInfo passed
 * as the host activity's data extra, and the header back button closes the activity.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.model.CreditGuideInfo;

/**
 * @ClassName: CreditGuideFragment
 * @Description:信用指导
 */
@SuppressWarnings("deprecation")
public class CreditGuideFragment extends BasicFragment implements
		OnClickListener {

	private View rootView;
	private Activity activity;

	/**
	 * 初始化
	 * 
	 */
	private void gotoLogin() {
		// Only wires the header back button to onClick.
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
	}

	/**
	 * 绑定信息
	 */
	private void bindGuideData() {
		Intent intent = activity.getIntent();
		CreditGuideInfo guideInfo = (CreditGuideInfo) intent
				.getSerializableExtra("data");
		// Without the extra, the layout's own title and content stay in place.
		if (guideInfo != null) {
			TextView guideTitle = (TextView) rootView
					.findViewById(R.id.credit_guide_title);
			guideTitle.setText(guideInfo.getTitle());
			TextView guideContnet = (TextView) rootView
					.findViewById(R.id.credit_guide_content);
			guideContnet.setText(guideInfo.getContent());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once; later calls detach it from its old parent before returning it.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(
					R.layout.fragment_credit_guide, null);
			gotoLogin();
			bindGuideData();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.header_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		activity.finish();
	}
}
