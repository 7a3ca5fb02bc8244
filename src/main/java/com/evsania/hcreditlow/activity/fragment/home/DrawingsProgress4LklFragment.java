/*
 * Shows the progress of a withdrawal from homeStatusInfo in one of two blocks, chosen once at
 * first view creation. Status 9 fills the in-progress block through gotoLogin. Status 10 fills the
 * success block through showSuccessProgress, but only when the ConfigStore flag
 * is_show_apply_drawings_fragment is true; with the flag false it saves homeStatusInfo under
 * HOME_STATUS_INFO and broadcasts a home update with value 3 instead. showMaskedAccount and
 * showBankCard turn raw strings into the headline and the card label. The status icon's frame
 * animation runs from onResume until onDestroy.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * 提现进度
 */
public class DrawingsProgress4LklFragment extends BaseHomeFragment implements View.OnClickListener {


    private View rootView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView viewProgressButton;
    /**
     * Taken from statusIcon's drawable, so the layout must give iv_top_status an AnimationDrawable
     * or the cast in initViews fails.
     */
    private AnimationDrawable statusAnimation;
    private Activity activity;
    private TextView warmPromptText;

    /**
     * gotoLogin and showSuccessProgress each show one of these blocks and hide the other; if
     * neither runs, both stay as inflated.
     */
    private LinearLayout ingLayout;
    private LinearLayout successLayout;

    /**
     * Amount, bank, stage and repayment fields exist twice, an Ing copy and a Success copy, so
     * filling one state never overwrites the other.
     */
    private TextView accountMoneyIngText;
    private TextView accountMoneySuccessText;
    private TextView creditBankIngText;
    private TextView creditBankSuccessText;
    private TextView byStagesIngText;
    private TextView byStagesSuccessText;
    private TextView shouldRepayIngText;
    private TextView shouldRepaySuccessText;
    private TextView depositMoneyText;
    private TextView accidentMoneyText;
    private TextView knowButton;

    private void initViews() {
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        viewProgressButton = (TextView) rootView.findViewById(R.id.tv_view_progress);
        knowButton = (TextView) rootView.findViewById(R.id.tv_drawings_i_know);
        statusAnimation = (AnimationDrawable) statusIcon.getDrawable();
        warmPromptText = (TextView) rootView.findViewById(R.id.tv_drawings_warm_prompt);
        ingLayout = (LinearLayout) rootView.findViewById(R.id.ll_drawings_progress_ing);
        successLayout = (LinearLayout) rootView.findViewById(R.id.ll_drawings_progress_success);
        accountMoneyIngText = (TextView) rootView.findViewById(R.id.tv_account_money_ing);
        accountMoneySuccessText = (TextView) rootView.findViewById(R.id.tv_account_money_success);
        creditBankIngText = (TextView) rootView.findViewById(R.id.tv_credit_bank_ing);
        creditBankSuccessText = (TextView) rootView.findViewById(R.id.tv_credit_bank_success);
        byStagesIngText = (TextView) rootView.findViewById(R.id.tv_by_stages_ing);
        byStagesSuccessText = (TextView) rootView.findViewById(R.id.tv_by_stages_success);
        shouldRepayIngText = (TextView) rootView.findViewById(R.id.tv_should_repay_number_ing);
        shouldRepaySuccessText = (TextView) rootView.findViewById(R.id.tv_should_repay_number_success);
        //成功布局字段
        depositMoneyText = (TextView) rootView.findViewById(R.id.tv_deposit_money_success);
        accidentMoneyText = (TextView) rootView.findViewById(R.id.tv_accident_money_success);

        viewProgressButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);

    }

    /**
     * In-progress state: this block and the warm prompt are shown, the success block and the know
     * button hidden. The headline is not set here, and all values stay as inflated when
     * withDrawalIng is null.
     */
    void gotoLogin() {
        //进行中
        ingLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        knowButton.setVisibility(View.GONE);
        warmPromptText.setVisibility(View.VISIBLE);

        //进行中数据填充
        if (null != homeStatusInfo.withDrawalIng) {
            accountMoneyIngText.setText(TextUtils2.formatYuanCn(homeStatusInfo.withDrawalIng.factamount));
            shouldRepayIngText.setText(TextUtils2.formatYuanCn(homeStatusInfo.withDrawalIng.installAmount));
            // Wraps periodnumber in the stage label, e.g. "12" gives 共12期.
            byStagesIngText.setText("共".concat(homeStatusInfo.withDrawalIng.periodnumber).concat("期"));
            showBankCard(homeStatusInfo.withDrawalIng.bankkNumber, homeStatusInfo.withDrawalIng.bankName, creditBankIngText);
        }
    }

    /**
     * Passes end index length − 3, cutting off the last three characters (a 19-character value
     * gives end 16). The rest is wrapped in a colored font tag and formatted as the first argument
     * of the string resource; Html.fromHtml renders the markup in statusText. Blank input leaves
     * statusText unchanged.
     */
    void showMaskedAccount(String expected, int firstStringResID) {
        if (!TextUtils2.isBlank(expected)) {
            String account = TextUtils2.substringRange(expected, 0, expected.length() - 3);
            // The &nbsp; entities pad the highlighted part with non-breaking spaces on both sides.
            account = "<font color='#f04141'>&nbsp;" + account + "&nbsp;</font>";
            String doc = String.format(getString(firstStringResID), account);
            statusText.setText(Html.fromHtml(doc));
        }
    }

    /**
     * Start index length − 4 keeps only the tail, e.g. a 16-character number starts at 12, and the
     * label reads bankName(尾号 plus those four characters). Blank numbers leave textView untouched.
     */
    void showBankCard(String expected, String bankName, TextView textView) {
        String bankAccount;
        if (!TextUtils2.isBlank(expected)) {
            bankAccount = TextUtils2.substringFrom(expected, expected.length() - 4);
            bankAccount = bankName + "(尾号" + bankAccount + ")";
            textView.setText(bankAccount);
        }
    }

    /**
     * Success state: it also swaps the icon to a static image and sets the headline with the
     * finish wording. The bank label is set only when creditBankInfo exists, while the in-progress
     * path reads bank fields straight off withDrawalIng.
     */
    void showSuccessProgress() {
        //成功
        ingLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        knowButton.setVisibility(View.VISIBLE);
        warmPromptText.setVisibility(View.GONE);

        if (null != homeStatusInfo.repayment) {
            statusIcon.setImageResource(R.mipmap.ic_dur_happy);
            //成功数据展示
            showMaskedAccount(homeStatusInfo.repayment.expecttime, R.string.drawings_progress_account_time_finish);
            accountMoneySuccessText.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.factamount));
            shouldRepaySuccessText.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.installAmount));
            byStagesSuccessText.setText("共".concat(homeStatusInfo.repayment.periodnumber).concat("期"));
            if (null != homeStatusInfo.repayment.creditBankInfo) {
                showBankCard(homeStatusInfo.repayment.creditBankInfo.bankkNumber, homeStatusInfo.repayment.creditBankInfo.bankName, creditBankSuccessText);
            }
            depositMoneyText.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.feeamount));
            accidentMoneyText.setText(TextUtils2.formatYuanCn(homeStatusInfo.repayment.accidentamount));
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_view_progress) {
            // Opens VerifyActivity, passing 22 through FragmentNavigator.
            FragmentNavigator.startActivity(activity, VerifyActivity.class,
                    22);
            trackClick("AE00192");
        } else if (id == R.id.tv_drawings_i_know) {
            // Only broadcasts a home update with value 3; this fragment closes nothing itself.
            AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
            trackClick("AE00193");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_progress_lakala, null);
            initViews();
            // The state is chosen only here, on first creation. Later calls return the cached view
            // without re-reading homeStatusInfo, and statuses other than 9 and 10 leave the layout
            // as inflated.
            if (9 == (homeStatusInfo.status)) {
                gotoLogin();        //提现中
            } else if (10 == (homeStatusInfo.status)) {
                if (ConfigStore.getInstance().getBoolean("is_show_apply_drawings_fragment")) {
                    showSuccessProgress();  //提现成功
                } else {
                    ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
                    AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
                }
            }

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
