/*
 * Runs a timed questionnaire. The questions come either serialized in the launching intent or from
 * QuestionContract, whose reply arrives later as a message. On both paths the expected time and
 * server time are parsed, a countdown that closes the screen is started, and a header fragment
 * plus a hidden top fragment are shown. Answer fragments call showQuestion, putAnswer and
 * getAnswer here. submitAnswers sends the collected answers as a JSON array, and a successful
 * reply marks the questionnaire as done and opens MainActivity. The fetch path needs
 * questionnaireApi, which is assigned only in initView.
 */
package com.evsania.hcreditlow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.QuestionAnswerFragment;
import com.evsania.hcreditlow.activity.fragment.QuestionTopFragment;
import com.evsania.hcreditlow.activity.fragment.QuestioniHomeFragment;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.user.data.AskResult;
import com.evsania.hcreditlow.presenter.account.QuestionContract;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.KeyValue;
import com.evsania.hcreditlow.model.QuestionInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.AppUiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskActivity extends BasicFragmentActivity {
    /**
     * Loading from the intent appends to this list, while a fetched reply clears it and replaces
     * the whole list.
     */
    public List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
    private String expectTime;
    /**
     * This field and serverTime are both parsed with the pattern yyyy-MM-dd HH:mm:ss. Their
     * difference is the countdown length, so the timeout is measured against the server's clock
     * rather than the device's.
     */
    private long expectTimeMillis;
    private long serverTime;
    private QuestionTopFragment topFragment;
    private QuestionContract questionnaireApi;
    private long countDown;
    private ExitCountDownTimer exitTimer;
    /**
     * Keyed by question index, so a second answer to the same question replaces the first and each
     * question is submitted at most once.
     */
    private Map<Integer, KeyValue> answers = new HashMap<Integer, KeyValue>();

    void initViews() {

    }

    /**
     * If the intent carries askInfo, it is used directly and the method returns. Otherwise the
     * list is fetched and handled later in onMessage under code 536870929.
     */
    private void loadIntentData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            AskResult askInfo = (AskResult) intent.getSerializableExtra("askInfo");
            if (askInfo != null) {
                questionInfos.addAll(askInfo.questionInfos);
                this.expectTime = askInfo.expectTime;
                this.expectTimeMillis = DateUtils.parseTime(this.expectTime, "yyyy-MM-dd HH:mm:ss");
                this.serverTime = DateUtils.parseTime(askInfo.servertime, "yyyy-MM-dd HH:mm:ss");
                startCountDown();
                showFragments();
                return;
            }
        }
        questionnaireApi.fetchAskList();
    }

    void showFragments() {
        topFragment = new QuestionTopFragment();
        Bundle data = new Bundle();
        data.putInt("question_index", 0);
        topFragment.setArguments(data);
        // commitAllowingStateLoss lets this run from a message callback after state may have been
        // saved; it drops the transaction instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_question_top, topFragment).commitAllowingStateLoss();
        // The top frame starts hidden, with its fragment already pointed at question 0.
        findViewById(R.id.frame_question_top).setVisibility(View.GONE);
        QuestioniHomeFragment headerFragment = new QuestioniHomeFragment();
        Bundle questionBundle = new Bundle();
        questionBundle.putString("expectTime", this.expectTime);
        // countDown is read here, so startCountDown must run before showFragments, as it does at
        // both call sites.
        questionBundle.putLong("countDown", countDown);
        headerFragment.setArguments(questionBundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_question, headerFragment).commitAllowingStateLoss();
    }

    public void showQuestion(int index) {
        QuestionAnswerFragment questionAnswerFragment = new QuestionAnswerFragment();
        Bundle data = new Bundle();
        data.putInt("question_index", index);
        questionAnswerFragment.setArguments(data);
        // The answer fragment takes over the same frame as the header fragment and replaces it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_question, questionAnswerFragment).commitAllowingStateLoss();
    }

    public void showTopQuestion(int index) {
        topFragment.selectQuestion(index);
    }

    public void putAnswer(int index, String questionCode, String answerCode) {
        KeyValue keyValue = new KeyValue(questionCode, answerCode);
        this.answers.put(index, keyValue);
    }

    public KeyValue getAnswer(int index) {
        // Returns null when no answer has been recorded for that index.
        return answers.containsKey(index) ? answers.get(index) : null;
    }

    public void submitAnswers() {
        showLoadingById(R.string.base_dialog_text_submit);
        JSONArray jsonArray = new JSONArray();
        // HashMap iteration order is not defined, so the array order need not follow question
        // index. An entry that throws JSONException is logged and left out.
        Iterator iter = answers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            KeyValue val = (KeyValue) entry.getValue();
            JSONObject obj = new JSONObject();
            try {
                obj.put("bocquestioncode", val.key);
                obj.put("bocanswercode", val.value);
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String jsonStr1 = jsonArray.toString();
        // The reply arrives in onMessage as 536870931 on success or 536870932 on server error.
        questionnaireApi.submitAnswers(jsonStr1);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 536870929:
                AskResult askResult = (AskResult) msg.obj;
                // A non-200 code is only logged. A null list finishes the screen, and a valid list
                // restarts the countdown and rebuilds the fragments.
                if (askResult.retcode != 200) {
                    Logger.log(className, askResult.msg);
                } else {
                    List<QuestionInfo> list = askResult.questionInfos;
                    if (list == null) {
                        Logger.log(className, "没有返回调查问卷列表");
                        finish();
                    } else {
                        questionInfos.clear();
                        questionInfos.addAll(list);
                        this.expectTime = askResult.expectTime;
                        this.expectTimeMillis = DateUtils.parseTime(this.expectTime, "yyyy-MM-dd HH:mm:ss");
                        this.serverTime = DateUtils.parseTime(askResult.servertime, "yyyy-MM-dd HH:mm:ss");
                        startCountDown();
                        showFragments();
                    }
                }
                break;
            case 536870931:
                hideLoading();
                DynaCommonResult notifyResult = (DynaCommonResult) msg.obj;
                if (notifyResult.retcode != 200) {
                    showToast(notifyResult.msg);
                } else {
                    showToast("问卷调查已经填写");
                    // Stores the IS_SHOW_ALREADY flag before opening MainActivity with the final
                    // argument true.
                    ConfigStore.getInstance().put("IS_SHOW_ALREADY", true);
                    AppUiHelper.startActivityWithBundle(this, MainActivity.class, null, true);
                }
                break;
            case 536870932:
                hideLoading();
                showToast(R.string.base_server_error_tip);
                finish();
                break;
            // Only dismisses the loading dialog; no message is shown here.
            case 1000007:
                hideLoading();
                break;
        }
    }

    /**
     * Closes the screen when the time runs out; ticks do nothing.
     */
    class ExitCountDownTimer extends CountDownTimer {

        public ExitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    public void slideOutQuestion() {
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_out_to_left);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_question);
        final View viewToSlide = fragment.getView();
        if (viewToSlide != null) {
            // The listener is empty, so the animation only moves the view and swaps no fragment
            // when it ends.
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            viewToSlide.startAnimation(inAnim);
        }
    }

    void startCountDown() {
        // Example: an expected time of 10:30:00 and a server time of 10:00:00 give 1,800,000 ms,
        // which is 30 minutes. A zero or negative difference makes CountDownTimer finish at once,
        // which closes the screen.
        countDown = expectTimeMillis - serverTime;
        // Cancels any earlier timer so that a second load does not leave two timers running.
        if (exitTimer != null) {
            exitTimer.cancel();
        }
        exitTimer = new ExitCountDownTimer(countDown, 1000);
        exitTimer.start();
    }

    @Override
    protected void initView() {
        questionnaireApi = ServiceRegistry.getService(QuestionContract.class);
    }

    private long lastBackTime = 0;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms returns RESULT_OK to the caller with exit=true and closes
        // the screen. A first press shows a tip and records the time.
        if ((System.currentTimeMillis() - lastBackTime) < 2000) {
            Intent intent = getIntent();
            intent.putExtra("exit", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            showToast(R.string.exit_app_tips);
            lastBackTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);

        loadIntentData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so the timer cannot call finish after the activity is destroyed.
        if (exitTimer != null) {
            exitTimer.cancel();
        }
        super.onDestroy();
    }
}
