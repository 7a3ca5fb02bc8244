package com.evsania.hcreditlow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.AppRun;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.ConfigStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Questionnaire: the review page (status 4, ASKING) fetches it and opens AskActivity; answer, submit, deadline. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void reset() {
        UserContext.logout();
        ConfigStore.getInstance().clear();
        AppRun.mainOnTop();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in with a questionnaire pending; the review page opens AskActivity with it. */
    private static AskActivity openQuestionnaire(String phone) {
        AppRun.login(phone);
        AppRun.server().askQuestions(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = AppRun.nextStarted(main, 10000);
        assertNotNull("the review page opened no questionnaire", ask);
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        AskActivity activity = AppRun.open(ask);
        activity.findViewById(R.id.tv_question_go).performClick();
        advance(100);
        return activity;
    }

    /** Picks the first answer of each question (the page moves on by itself), then submits. */
    private static void answerAllAndSubmit(AskActivity activity) {
        for (int i = 0; i < activity.questionInfos.size(); i++) {
            ((ViewGroup) activity.findViewById(R.id.ll_answer_wrap)).getChildAt(1).performClick();
            advance(600);
        }
        activity.findViewById(R.id.tv_answer_submit).performClick();
    }

    @Test
    public void answerAndSubmit() {
        String phone = "13850000011";
        AskActivity activity = openQuestionnaire(phone);
        assertEquals(3, activity.questionInfos.size());
        answerAllAndSubmit(activity);
        AppRun.pumpUntil(() -> "问卷调查已经填写".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("问卷调查已经填写", ShadowToast.getTextOfLatestToast());
        assertEquals("COMPLETE", AppRun.server().user(phone).getJSONObject("home").getString("askStatus"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoQuickAnswersMoveOnOneQuestion() {
        AskActivity activity = openQuestionnaire("13850000013");
        ViewGroup answers = activity.findViewById(R.id.ll_answer_wrap);
        answers.getChildAt(1).performClick();
        answers.getChildAt(3).performClick(); // changes the answer before the page moves on
        advance(600);
        assertTrue(((TextView) activity.findViewById(R.id.tv_question_content)).getText().toString().startsWith("2."));
    }

    @Test
    public void pushOpensItAndItEndsAtItsDeadline() {
        String phone = "13850000012";
        AppRun.login(phone);
        AppRun.server().askQuestions(phone);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AskActivity.class); // as the FILLQUESTION notice opens it
        push.putExtra("isFinish", false);
        AskActivity activity = AppRun.open(push); // no askInfo: it fetches the questionnaire itself
        AppRun.pumpUntil(() -> activity.questionInfos.size() == 3, 10000);
        activity.findViewById(R.id.tv_question_go).performClick();
        advance(100);
        AppRun.server().expireAsk(phone); // the server's deadline passes while the user answers
        ShadowToast.reset(); // the login toast is not the reply
        answerAllAndSubmit(activity);
        AppRun.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("问卷已过期或已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(15, AppRun.server().user(phone).getJSONObject("home").getIntValue("status"));
        assertFalse(activity.isFinishing());
        advance(Duration.ofDays(1).toMillis()); // the page's own deadline: expecttime - servertime
        assertTrue(activity.isFinishing());
    }
}
