/*
 * Builds a row of tappable cells, one per question held by the host AskActivity, and colors each
 * cell to show which questions are answered and which is current. The view is inflated and filled
 * once and then cached. A tap asks the activity to slide out the current question and show the
 * tapped one, then recolors the whole row.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.AskActivity;

public class QuestionTopFragment extends BasicFragment implements
		View.OnClickListener {
	private AskActivity activity;
	private View rootView;
	private int questionCount;
	private int questionIndex;
	/**
	 * Holds five ids, so the question count must not exceed five or addQuestionViews will index
	 * past the end of this array.
	 */
	private int[] questionIds = {R.id.question_1, R.id.question_2, R.id.question_3, R.id.question_4,
			R.id.question_5};
	private LinearLayout questionWrap;

	void gotoLogin() {
		// A missing index argument falls back to the first question; activity must already be set,
		// since its question list gives the count.
		questionIndex = getArguments().getInt("question_index", 0);
		questionCount = activity.questionInfos.size();
	}


	void styleQuestion(TextView tv, int index, int currentIndex) {
		if (activity.getAnswer(index) != null) {
			tv.setBackgroundColor(getResources().getColor(
					R.color.ask_color_finished));
		} else {
			tv.setBackgroundColor(getResources().getColor(
					R.color.ask_color_unfinished));
		}
		// The current-question color is applied last so it overrides the answered state; e.g.
		// index 2 answered with currentIndex 2 shows the do-it color.
		if (index == currentIndex) {
			tv.setBackgroundColor(getResources()
					.getColor(R.color.ask_color_do_it));
		}
	}

	void findQuestionWrap() {
		questionWrap = (LinearLayout) rootView
				.findViewById(R.id.ll_question_id_wrap);
	}

	public void selectQuestion(int index) {
		// A child's position equals its question index because cells are added in order from zero.
		for (int i = 0; i < questionWrap.getChildCount(); i++) {
			TextView questionView = (TextView) questionWrap.getChildAt(i);
			styleQuestion(questionView, i, index);
		}
	}

	void addQuestionViews() {
		for (int index = 0; index < questionCount; index++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(2, 0, 0, 0);

			TextView questionView = new TextView(activity);
			styleQuestion(questionView, index, questionIndex);
			questionView.setLayoutParams(params);
			questionView.setId(questionIds[index]);
			// The tag carries the question index that onClick reads back.
			questionView.setTag(index);
			questionView.setOnClickListener(this);
			questionWrap.addView(questionView);
		}
	}

	@Override
	public void onClick(View v) {
		int index;
		switch (v.getId()) {
		case R.id.question_1:
		case R.id.question_2:
		case R.id.question_3:
		case R.id.question_4:
		case R.id.question_5:
			index = (Integer) v.getTag();
			activity.slideOutQuestion();
			activity.showQuestion(index);
			selectQuestion(index);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			activity = (AskActivity) getActivity();
			rootView = activity.getLayoutInflater().inflate(
					R.layout.fragment_question_top, null);
			gotoLogin();
			findQuestionWrap();
			addQuestionViews();
		} else {
			// A cached view may still be attached to an earlier container, so it is detached
			// before being returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

}
