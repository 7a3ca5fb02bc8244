/*
 * Shows one question of a quiz held by AskActivity, with its answers as tappable rows, and moves
 * between questions through the activity. In onCreateView, gotoLogin takes the question index from
 * the arguments, initViews binds the controls, and renderQuestion adds one divider and one
 * TextView per answer, marking any answer the activity already stores. Tapping an answer
 * highlights it, stores it with putAnswer and posts a move to the next question after 500 ms.
 * advancePending is shared by that delayed move and the next button, so tapping next cancels the
 * pending move.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.AskActivity;
import com.evsania.hcreditlow.model.Answer;
import com.evsania.hcreditlow.model.KeyValue;
import com.evsania.hcreditlow.model.QuestionInfo;

import java.util.List;

public class QuestionAnswerFragment extends BasicFragment implements View.OnClickListener {

    private AskActivity activity;
    private TextView questionContent;
    private LinearLayout answerContainer;
    private TextView previousButton;
    private TextView nextButton;
    /**
     * Zero-based position in activity.questionInfos. The displayed number adds one, so index 0
     * shows as "1.".
     */
    private int currentIndex;
    private int questionCount;
    private QuestionInfo currentQuestion;
    private List<Answer> answerList;
    private View rootView;
    /**
     * Set when an automatic advance is posted, and cleared when it runs or when next is tapped.
     * The posted Runnable does nothing once the flag is cleared, so one selection moves at most
     * once.
     */
    private boolean advancePending;

    /**
     * The row's tag is its index in answerList, set in renderQuestion. The answer code is stored
     * under currentIndex together with the question code.
     */
    private void saveAnswer(View view) {
        int answerIndex = (int) view.getTag();
        String answerCode = answerList.get(answerIndex).bocanswercode;
        String questionCode = currentQuestion.bocquestioncode;
        activity.putAnswer(currentIndex, questionCode, answerCode);
    }

    private void showNextQuestion() {
        // On the last question nothing moves and the submit button appears instead. For example,
        // with 5 questions, index 4 stays at 4.
        if (currentIndex < questionCount - 1) {
            currentIndex++;
            activity.slideOutQuestion();
            activity.showQuestion(currentIndex);
            activity.showTopQuestion(currentIndex);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
        }
    }

    private void showPreviousQuestion() {
        // Makes the same slide-out and show calls as showNextQuestion, with the index one lower.
        if (currentIndex < questionCount) {
            currentIndex--;
            activity.slideOutQuestion();
            activity.showQuestion(currentIndex);
            activity.showTopQuestion(currentIndex);
        }
    }

    /**
     * Next shows only when the current question already has a stored answer. Index 0 hides
     * previous. The last index hides next and shows previous and submit, because there is no
     * following question. Any other index shows previous.
     */
    private void updateNavButtons() {
        if (activity.getAnswer(currentIndex) != null) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }

        if (currentIndex == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else if (currentIndex == questionCount - 1) {
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the tapped row and resets every other TextView row to unselected, enabled and the
     * default colour. The divider Views fail the instanceof check and are left alone. The tapped
     * row is then disabled, so tapping it again does nothing.
     */
    void selectAnswer(View view) {
        for (int i = 0; i < answerContainer.getChildCount(); i++) {
            View child = answerContainer.getChildAt(i);
            if (view == child) {
                if (child instanceof TextView) {
                    view.setSelected(true);
                    ((TextView) child).setTextColor(getResources().getColor(R.color.color_primary));
                }
            } else {
                if (child instanceof TextView) {
                    answerContainer.getChildAt(i).setSelected(false);
                    answerContainer.getChildAt(i).setEnabled(true);
                    // The default colour is applied only while the fragment is attached, because
                    // getResources needs a host.
                    if (isAdded())
                        ((TextView) child).setTextColor(getResources().getColor(R.color.black_general_label));
                }
            }
        }
        view.setEnabled(false);
        // Only one move is posted while one is pending. A second selection within 500 ms changes
        // the stored answer but adds no further move.
        if (!advancePending) {
            advancePending = true;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!advancePending) return;
                    advancePending = false;
                    showNextQuestion();
                }
            }, 500);
        }
        // The answer is saved at once, before the delayed move, so getAnswer sees it straight
        // away.
        saveAnswer(view);
    }

    /**
     * Returns false when the activity holds no questions, which makes onCreateView close the
     * activity. The question_index argument defaults to 0 and indexes questionInfos directly, so
     * it must be below the question count.
     */
    boolean gotoLogin() {
        if (activity.questionInfos == null || activity.questionInfos.size() == 0) {
            return false;
        }
        // 获取当前问题的对象
        currentIndex = getArguments().getInt("question_index", 0);
        questionCount = activity.questionInfos.size();
        currentQuestion = activity.questionInfos.get(currentIndex);
        return true;
    }

    void initViews() {
        questionContent = (TextView) rootView.findViewById(R.id.tv_question_content);
        answerContainer = (LinearLayout) rootView.findViewById(R.id.ll_answer_wrap);
        rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_answer_submit).setOnClickListener(this);
        previousButton = (TextView) rootView.findViewById(R.id.question_previous);
        nextButton = (TextView) rootView.findViewById(R.id.question_next);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        rootView.findViewById(R.id.question__view_divider).setVisibility(View.VISIBLE);

        // The other buttons keep their layout visibility. Only a question after the first shows
        // previous here.
        if (currentIndex != 0) previousButton.setVisibility(View.VISIBLE);
    }

    void renderQuestion() {
        questionContent.setText((currentIndex + 1) + "." + currentQuestion.questioncontent);
        // A stored answer is matched by comparing its value with each answer's code, so that value
        // must be the code given to putAnswer.
        KeyValue selectedAnswer = activity.getAnswer(currentIndex);
        this.answerList = currentQuestion.answerList;
        for (int i = 0; i < answerList.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 30, 0, 0);
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.black_general_label));
            textView.setTextSize(18);
            textView.setText(answerList.get(i).itemcontent);
            textView.setTag(i);
            textView.setLayoutParams(params);
            textView.setOnClickListener(this);
            View divider = new View(activity);
            divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
            LinearLayout.LayoutParams paramsDIV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelOffset(R.dimen.divider_header_height));
            paramsDIV.setMargins(0, 15, 0, 0);
            divider.setLayoutParams(paramsDIV);

            String answerCode = answerList.get(i).bocanswercode;
            if (selectedAnswer != null && selectedAnswer.value.equals(answerCode)) {
                textView.setSelected(true);
                textView.setTextColor(getResources().getColor(R.color.color_primary));
                // The nav buttons are updated only when a stored answer matches. An unanswered
                // question keeps the states set by the layout and initViews.
                updateNavButtons();
            }

            if (currentIndex == questionCount - 1) {
                rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.GONE);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.ic_question_answer_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(20);
            // Each divider is added before its row, so the children alternate between divider and
            // answer. selectAnswer tells them apart with instanceof, not by position.
            answerContainer.addView(divider);
            answerContainer.addView(textView);
        }
    }

    /**
     * Scans in order and stops at the first unanswered index. The activity submits only when every
     * question has an answer; otherwise a toast is shown. For example, with 4 questions and
     * answers for 0, 1 and 3, the scan stops at 2.
     */
    void submitAnswers() {
        int un_answer = -1;
        for (int i = 0; i < activity.questionInfos.size(); i++) {
            KeyValue answer = activity.getAnswer(i);
            if (answer == null) {
                un_answer = i;
                break;
            }
        }
        if (un_answer == -1) {
            activity.submitAnswers();
        } else {
            showToast(R.string.question_submit_user_tips);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_previous:
                showPreviousQuestion();

                trackClick("AE00118");
                break;
            case R.id.question_next:
                // Clearing the flag first cancels any pending automatic move, so one tap cannot
                // advance two questions.
                advancePending = false;
                showNextQuestion();

                trackClick("AE00119");
                break;
            case R.id.tv_answer_submit:
                submitAnswers();
                trackClick("AE00117");
                break;
            // Any other click comes from an answer row made in renderQuestion, the only other
            // views that use this listener.
            default:
                selectAnswer(v);

                if (v instanceof TextView) {
                    trackEvent("AE00120", ((TextView) v).getText().toString());
                } else
                    trackClick("AE00120");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused. When there is no data it shows a toast and finishes the
        // activity, but still returns the inflated view.
        if (rootView == null) {
            activity = (AskActivity) getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_answer, null);
            if (!gotoLogin()) {
                showToast("未找到数据");
                activity.finish();
                return rootView;
            }
            initViews();
            renderQuestion();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        return rootView;
    }
}
