/*
 * Shows withdrawal progress in a single layout whose fields are overwritten for the current state.
 * On first view creation, status 9 fills it from withDrawalIng via gotoLogin. Status 10 fills it
 * from repayment via showSuccessProgress only when the ConfigStore flag
 * is_show_apply_drawings_fragment is true; otherwise it stores homeStatusInfo under
 * HOME_STATUS_INFO and broadcasts a home update with value 3. The success path also reports a
 * withdrawal_success event carrying the device ID to TrackingIO.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.reyun.sdk.TrackingIO;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;

import java.util.HashMap;

/**
 * 提现进度
 */
public class DrawingsProgressFragment extends BaseHomeFragment implements View.OnClickListener {


    private View rootView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView viewProgressButton;
    private TextView accountMoneyTitleText;
    private TextView accountMoneyIngText;
    private TextView creditBankText;
    private TextView byStagesText;
    private TextView shouldRepayNumberText;
    private AnimationDrawable statusAnimation;
    private Activity activity;
    private TextView warmPromptText;

    private void initViews() {
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        viewProgressButton = (TextView) rootView.findViewById(R.id.tv_view_progress);
        viewProgressButton.setOnClickListener(this);
        accountMoneyTitleText = (TextView) rootView.findViewById(R.id.tv_account_money_title);
        accountMoneyIngText = (TextView) rootView.findViewById(R.id.tv_account_money_ing);
        creditBankText = (TextView) rootView.findViewById(R.id.tv_credit_bank);
        byStagesText = (TextView) rootView.findViewById(R.id.tv_by_stages);
        shouldRepayNumberText = (TextView) rootView.findViewById(R.id.tv_should_repay_number);
        rootView.findViewById(R.id.tv_drawings_i_know).setOnClickListener(this);

        warmPromptText = (TextView) rootView.findViewById(R.id.tv_drawings_warm_prompt);
        // The cast needs iv_top_status to hold an AnimationDrawable; onResume starts it and
        // onDestroy stops it.
        statusAnimation = (AnimationDrawable) statusIcon.getDrawable();
    }

    /**
     * Headline, money label, amounts, stage count and card all come from withDrawalIng, and the
     * know button is hidden. Nothing changes when withDrawalIng is null.
     */
    void gotoLogin() {
        if (null != homeStatusInfo.withDrawalIng) {
            showMaskedAccount(homeStatusInfo.withDrawalIng.expecttime, R.string.drawings_progress_account_time);
            accountMoneyTitleText.setText(R.string.drawings_progress_account_money_lable);
            accountMoneyIngText.setText(TextUtils2.formatYuanCn(homeStatusInfo.withDrawalIng.factamount));
            rootView.findViewById(R.id.tv_drawings_i_know).setVisibility(View.GONE);
            shouldRepayNumberText.setText(TextUtils2.formatYuanCn(homeStatusInfo.withDrawalIng.installAmount));
            byStagesText.setText("共".concat(homeStatusInfo.withDrawalIng.periodnumber).concat("期"));
            if (null != homeStatusInfo.withDrawalIng.creditBankInfo) {
                showBankCard(homeStatusInfo.withDrawalIng.creditBankInfo.bankkNumber, homeStatusInfo.withDrawalIng.creditBankInfo.bankName);
            }
        }
    }

    void showMaskedAccount(String expected, int firstStringResID) {
        if (!TextUtils2.isBlank(expected)) {
            // End index length − 3 drops the last three characters, e.g. a 19-character value
            // gives end 16. The kept part is wrapped in a colored font tag padded with
            // non-breaking spaces and formatted into the string resource.
            String account = TextUtils2.substringRange(expected, 0, expected.length() - 3);
            account = "<font color='#ff8200'>&nbsp;" + account + "&nbsp;</font>";
            String doc = String.format(getString(firstStringResID), account);
            statusText.setText(Html.fromHtml(doc));
        }
    }

    void showBankCard(String expected, String bankName) {

        if (!TextUtils2.isBlank(expected)) {
            // Start index length − 4, so a 16-character number starts at 12 and only its last four
            // characters follow bankName.
            String bankAccount = TextUtils2.substringFrom(expected, expected.length() - 4);
            bankAccount = bankName + "(尾号" + bankAccount + ")";
            creditBankText.setText(bankAccount);
        }
    }

    /**
     * Writes into the same views as gotoLogin, so it must show the know button and hide the warm
     * prompt that gotoLogin leaves the other way round.
     */
    void showSuccessProgress() {
        if (null != homeStatusInfo.repayment) {
            statusIcon.setImageResource(R.mipmap.ic_dur_happy);
            showMaskedAccount(homeStatusInfo.repayment.expecttime, R.string.drawings_progress_account_time_finish);
            accountMoneyIngText.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.factamount));
            rootView.findViewById(R.id.tv_drawings_i_know).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_drawings_warm_prompt).setVisibility(View.GONE);
            shouldRepayNumberText.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.installAmount));
            byStagesText.setText("共".concat(homeStatusInfo.repayment.periodnumber).concat("期"));
            if (null != homeStatusInfo.repayment.creditBankInfo) {
                showBankCard(homeStatusInfo.repayment.creditBankInfo.bankkNumber, homeStatusInfo.repayment.creditBankInfo.bankName);
            }
            // Fires each time the success state is drawn. That happens only on first view
            // creation, since later onCreateView calls reuse rootView.
            HashMap<String, Object> map = new HashMap<>();
            map.put("deviceId", NetworkUtils.getDeviceId(activity));
            TrackingIO.a("withdrawal_success", map);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_view_progress) {
            // Opens VerifyActivity, passing 22 through FragmentNavigator.
            FragmentNavigator.startActivity(activity, VerifyActivity.class,
                    22);
            trackClick("AE00148");
        } else if (id == R.id.tv_drawings_i_know) {
            // Only broadcasts a home update with value 3; this fragment does not close itself.
            AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
            trackClick("AE00149");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_progress, null);
            initViews();
            // Statuses other than 9 and 10 leave the layout exactly as inflated.
            if (9 == (homeStatusInfo.status)) {
                gotoLogin();
            } else if (10 == (homeStatusInfo.status)) {
                if (ConfigStore.getInstance().getBoolean("is_show_apply_drawings_fragment")) {
                    showSuccessProgress();
                } else {
                    ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
                    AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
                }
            }

        } else {
            // A reused view must leave its old parent before it is returned, because an Android
            // view can have only one parent.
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
        if (statusAnimation != null) {
            statusAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statusAnimation != null) {
            statusAnimation.start();
        }
    }
}
