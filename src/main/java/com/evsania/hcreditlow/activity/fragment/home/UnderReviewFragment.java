/*
 * Shows the home screen while an application is under review. onCreateView builds the view once,
 * then gotoLogin wires the progress link and gets the status animation, initAuditTips makes part
 * of the tip text clickable, and initAds looks up the rolling tips and ad views. When
 * homeStatusInfo.askStatus is ASKING, the presenter fetches a questionnaire. Its reply arrives
 * through onMessage and opens AskActivity for a result, and a result with exit set finishes the
 * host activity. onResume starts the tips, ad scrolling and animation, and onDestroy stops the
 * animation and scrolling.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.AskActivity;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.api.user.data.AskResult;
import com.evsania.hcreditlow.presenter.account.QuestionContract;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.WebUrlHandler;
import com.evsania.hcreditlow.view.AdvertisementRelativeLayout;
import com.evsania.hcreditlow.view.RollingRelativeLayout;

public class UnderReviewFragment extends BaseHomeFragment implements View.OnClickListener {

    private AdvertisementRelativeLayout adView; //广告商icon
    private RollingRelativeLayout rollingView; //滚动条
    private Activity activity;
    private View rootView;  //根视图
    private ImageView topStatusIcon;  //顶部状态动画
    private AnimationDrawable statusAnimation;
    private WebUrlHandler webViewHelper;
    private QuestionContract askPresenter;
    /**
     * Request code for AskActivity; onActivityResult compares against it.
     */
    private int requestCode = 5555;

    //初始化状态动画，根据问卷状态请求调查问卷
    private void gotoLogin() {
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        //获取状态动画
        topStatusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusAnimation = (AnimationDrawable) topStatusIcon.getDrawable();

        // Only ASKING triggers a request; the other known statuses, and any unknown one, do
        // nothing. The request needs askPresenter, which initView sets.
        if (homeStatusInfo != null && homeStatusInfo.askStatus != null) {
            if (homeStatusInfo.askStatus.equals("ASKING")) {
                askPresenter.fetchAskList();
            } else if (homeStatusInfo.askStatus.equals("NOASK")) {
            } else if (homeStatusInfo.askStatus.equals("COMPLETE")) {
            } else if (homeStatusInfo.askStatus.equals("EXPIRED")) {
            }
        }
    }

    //审核提示
    private void initAuditTips() {
        TextView tips = (TextView) rootView.findViewById(R.id.tv_audit_tips);
        // Draws the link in the general blue without an underline and opens the WeChat follow flow
        // when tapped.
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_general_lable));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                shareToWechat();
            }
        };

        //设置提示显示
        String wxImg = getString(R.string.focus_wx_paltform);
        String text = getString(R.string.approv_user_msg, wxImg);
        SpannableString spannableString = new SpannableString(text);
        // The span covers the first place where the inserted account text appears in the formatted
        // message.
        int start = text.indexOf(wxImg);
        spannableString.setSpan(clickable, start, start + wxImg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.setText(spannableString);
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tap highlight on the link.
        tips.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    //关注微信公众号。
    private void shareToWechat() {
        // The helper is created on the first tap; until then onMessage has no helper to forward
        // to.
        if (webViewHelper == null)
            webViewHelper = new WebUrlHandler(activity, null);
        webViewHelper.followWechat("demo_wx_account", activity.getString(R.string.follow_on_wechat_tip));
    }

    private void initAds() {
        rollingView = (RollingRelativeLayout) rootView.findViewById(R.id.rolling_view);
        adView = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
    }

    @Override
    protected void onMessage(Message msg) {
        if (webViewHelper != null) {
            webViewHelper.handleMessage(msg);
        }

        // For this message code, obj is read as an AskResult. A non-200 retcode or a missing
        // question list is only logged; otherwise AskActivity is opened for a result with the
        // AskResult attached.
        if (msg.what == 536870929) {
            AskResult askResult = (AskResult) msg.obj;
            if (askResult.retcode != 200) {
                Logger.log(className, askResult.msg);
            } else if (askResult.questionInfos == null) {
                Logger.log(className, "没有返回调查问卷列表");
            } else {
                Intent intent = new Intent(activity, AskActivity.class);
                intent.putExtra("askInfo", askResult);
                startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    protected void initView() {
        // askPresenter is set here, and gotoLogin uses it when the status is ASKING.
        askPresenter = ServiceRegistry.getService(QuestionContract.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            // Only a result for this request code with exit set to true closes the host activity.
            if (data != null && data.getBooleanExtra("exit", false)) {
                activity.finish();
            }
        }
    }

    /**
     * 点击事件
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_view_progress) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.progress_borrow_detail_title));
            bundle.putInt("type", 1);
            // Opens VerifyActivity with request code 22, the progress title and type 1.
            FragmentNavigator.startActivityWithBundle(activity, VerifyActivity.class, 22, bundle);
            trackClick("AE00115");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused; on later calls the cached root is removed from its old parent
        // before it is returned.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_under_review, null);
            gotoLogin();
            initAuditTips();
            initAds();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animation and ad scrolling that onResume started, checking each for null
        // first.
        if (statusAnimation != null)
            statusAnimation.stop();
        if (adView != null)
            adView.stopScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // rollingView and adView are set in onCreateView, so this relies on the view having been
        // created.
        rollingView.applyTips();
        adView.startScroll();
        if (statusAnimation != null)
            statusAnimation.start();
    }
}
