/*
 * Shows the start screen of the question flow with a countdown of the time left. Arguments supply
 * the remaining milliseconds. If that value is nonzero, a one-second timer writes hours, minutes
 * and seconds into three text views and closes the activity when time runs out. The go button
 * swaps in the answer screen at the first question and reveals the question top bar. The inflated
 * view is cached across view re-creation, and the timer is cancelled when the fragment is
 * destroyed.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.AskActivity;

public class QuestioniHomeFragment extends BasicFragment implements
		View.OnClickListener {
	private AskActivity activity;
	private View rootView;
	private long countDown;
	private CountDown countDownTimer;
	private String expectTime;
	private TextView hourView;
	private TextView minuteView;
	private TextView secondView;

	private synchronized void updateCountdownText(long millis) {
		// Splits milliseconds into whole units; e.g. 3,725,000 gives h=1,
		// m=(3,725,000-3,600,000)/60,000=2, s=(125,000-120,000)/1000=5.
		long h = millis / (1000 * 60 * 60);
		long m = (millis - h * 1000 * 60 * 60) / (1000 * 60);
		long s = (millis - h * 1000 * 60 * 60 - m * 1000 * 60) / 1000;
		hourView.setText(String.valueOf(h));
		minuteView.setText(String.valueOf(m));
		secondView.setText(String.valueOf(s));
	}

	void gotoLogin() {
		rootView.findViewById(R.id.tv_question_go).setOnClickListener(this);
		hourView = (TextView) rootView.findViewById(R.id.tv_question_hour);
		minuteView = (TextView) rootView.findViewById(R.id.tv_question_minute);
		secondView = (TextView) rootView.findViewById(R.id.tv_question_second);
	}

	void readArguments() {
		Bundle args = getArguments();
		expectTime = args.getString("expectTime");
		countDown = args.getLong("countDown", 0);
		// A zero or absent countDown starts no timer, so the views keep their layout text and the
		// activity is never closed by time.
		if (countDown != 0) {
			startCountDown();
		}
	}

	void startCountDown() {
		countDownTimer = new CountDown(countDown, 1000);
		countDownTimer.start();
	}

	// Closes the activity once the remaining time runs out.
	private class CountDown extends CountDownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			activity.finish();
		}

		@Override
		public void onTick(long millis) {
			updateCountdownText(millis);
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.tv_question_go) {
			QuestionAnswerFragment qaf = new QuestionAnswerFragment();
			Bundle args = new Bundle();
			// Index 0 opens the answer screen at the first question.
			args.putInt("question_index", 0);
			qaf.setArguments(args);
			getFragmentManager().beginTransaction()
					.replace(R.id.frame_question, qaf)
					.commitAllowingStateLoss();
			activity.findViewById(R.id.frame_question_top).setVisibility(
					View.VISIBLE);
			trackClick("AE00116");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			activity = (AskActivity) getActivity();
			rootView = activity.getLayoutInflater().inflate(
					R.layout.fragment_question_home, null);
			// The views must be looked up before readArguments may start the timer whose ticks
			// write to them.
			gotoLogin();
			readArguments();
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
		if (countDownTimer != null) {
			// Cancelling stops a later onFinish from finishing the activity after this fragment is
			// gone.
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

}
