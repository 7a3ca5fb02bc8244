/*
 * Home card for drawing money. It shows the credit line and withdrawal bank, and routes the draw
 * button either to a web loan page or to a security check, depending on the "loan_product_type"
 * setting. On the first onCreateView it binds the views and data, may open the account-open
 * success page, and binds the ad views; later calls reuse the cached view after detaching it. When
 * the type is "2", the card is relabelled with a fixed top amount and may jump straight to the web
 * page. Ad scrolling starts on resume and stops on destroy.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AdvertisementRelativeLayout;
import com.evsania.hcreditlow.view.RollingRelativeLayout;

public class DrawingsFragment extends BaseHomeFragment implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private RollingRelativeLayout rollingView;
    private AdvertisementRelativeLayout adView;
    private TextView amountText, moneyTipsText;
    private TextView bankCardText;
    private TextView drawingsButton;
    private LinearLayout drawingsLayout;
    private String bankName,bankNumber;
    private double amount = 0;
    private boolean firstResume = true;

    private void initViews() {
        moneyTipsText = (TextView) rootView.findViewById(R.id.tv_money_tips);
        amountText = (TextView) rootView.findViewById(R.id.tv_borrow_amount);
        drawingsButton = (TextView) rootView.findViewById(R.id.tv_drawings);
        drawingsButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
        bankCardText = (TextView) rootView.findViewById(R.id.tv_bank_card);
        drawingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_drawings);
    }

    private void initAdViews() {
        rollingView = (RollingRelativeLayout) rootView.findViewById(R.id.rolling_view);
        adView = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
    }

    private void bindData() {
        // Without withdrawal data the amount shows as 0, and the bank name and number are kept
        // only when that data exists.
        if (homeStatusInfo != null&& homeStatusInfo.withDrawal!=null) {
                amountText.setText(TextUtils2.formatCurrency(homeStatusInfo.withDrawal.creditline));
            this.bankNumber = homeStatusInfo.withDrawal.bankkNumber;
            this.bankName = homeStatusInfo.withDrawal.bankName;
            checkWithdrawFail();
        } else {
            amountText.setText(TextUtils2.formatCurrency(0.0));
        }
        //修改标签页未开户显示为xxx元
        if ("2".equals(ConfigManager.getString("loan_product_type"))&& homeStatusInfo != null && homeStatusInfo.loanProductInfo!=null) {
            moneyTipsText.setText(R.string.home_fragment_highest_money_without_unit_lable);
            amountText.setText(TextUtils2.formatCurrency(100000.0));
            drawingsButton.setText(R.string.home_fragment_without_login_get_money);
            bankCardText.setText(R.string.home_fragment_rate_tips);
            drawingsLayout.setBackgroundResource(R.mipmap.bg_home_apply_loan);
            if (homeStatusInfo.loanProductInfo.getIsAutoSkip() == 1) {//自动跳转至拉卡拉页面
                // This runs only when the view is first built, opening the product page URL under
                // the plan title.
                Bundle bundle=new Bundle();
                bundle.putString("title", getString(R.string.create_borrow_plan_title));
                bundle.putString("url", homeStatusInfo.loanProductInfo.getLaklaPageUrl());
                AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle,false);
            }
        }
    }

    private void checkWithdrawFail() {
        if (homeStatusInfo.status == 91 && !TextUtils2.isBlank(homeStatusInfo.withDrawal.errormsg)) {
            if (homeStatusInfo.withDrawal.showWithdrawFail) {
            }
        }
    }


    /**
     * 开户成功后展示成功页H5
     */
    private void showOpenAccountSuccess() {
        // Runs only on the first view creation, and only when logged in with showSuccess set on
        // the withdrawal data.
        if (UserContext.isLoggedIn() &&
                homeStatusInfo != null) {
            boolean showSuccess = homeStatusInfo.withDrawal != null && homeStatusInfo.withDrawal.showSuccess;
            Logger.debug(className, "显示开户成功H5页面" + showSuccess);
            if (showSuccess) {
                String url = ConfigManager.getString("apply_success_url");
                String status = TextUtils2.formatDecimal(homeStatusInfo.money);
                // The money from the home snapshot, formatted by formatDecimal, is appended to the
                // configured URL as the applyamount query value.
                url = url.concat("?applyamount=").concat(status);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("isfull", true);
                AppUiHelper.startActivityWithBundle(getContext(), WebActivity.class, bundle,false);
            }
        }
    }

    /**
     * The whole home snapshot is saved under HOME_STATUS_INFO before SecurityActivity starts with
     * 27 and an empty bundle, so it is available from ConfigStore once that screen opens.
     */
    void gotoLogin() {
        ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
        Bundle bundle = new Bundle();
        FragmentNavigator.startActivityFromContextWithBundle(activity, SecurityActivity.class, 27, bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_calculator:
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_rate_calculate_title));
                bundle.putString("url", ConfigManager.getString("rate_calculate_url"));
                AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
                trackClick("AE00133");
                break;
            case R.id.tv_drawings:
                // Missing home or withdrawal data, or type "2" without product info, shows a
                // server error toast and skips tracking.
                if (homeStatusInfo == null || homeStatusInfo.withDrawal == null || ("2".equals(ConfigManager.getString("loan_product_type")) && homeStatusInfo.loanProductInfo == null)) {
                    showToast(R.string.base_server_error_tip);
                } else {
                    if ("2".equals(ConfigManager.getString("loan_product_type"))) {//需判断,如果商城端开启标签页
                        String url = homeStatusInfo.loanProductInfo.getLaklaPageUrl();//获取放款页的url
                        // The page URL's "tag" query value is passed to the web screen along with
                        // the URL.
                        Uri uri=Uri.parse(url);
                        String tag=uri.getQueryParameter("tag");
                        ConfigStore.getInstance().put("WITHDRAWAL_BANKID", (Object) homeStatusInfo.withDrawal.bankid);//换卡所需
                        Bundle laklaBundle=new Bundle();
                        laklaBundle.putString("title", getString(R.string.create_borrow_plan_title));
                        laklaBundle.putString("url", url);
                        laklaBundle.putString("tag", tag);
                        AppUiHelper.startActivityWithBundle(activity, WebActivity.class, laklaBundle,false);
                    } else {
                        // Other types go to the security check only when same-day withdrawal is
                        // allowed. Otherwise the server's content text is shown as a toast, or
                        // nothing happens if it is blank.
                        if (homeStatusInfo.withDrawal.isDayWithdraw) {
                            gotoLogin();
                        } else if (TextUtils2.isNotBlank(homeStatusInfo.withDrawal.content)) {
                            showToast(homeStatusInfo.withDrawal.content);
                        }
                    }
                    // Tracked for both branches once the guard has passed.
                    trackClick("AE00134");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings, null);
            initViews();
            bindData();
            showOpenAccountSuccess();
            initAdViews();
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
        if (adView != null) {
            adView.stopScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // rollingView and adView are bound during the first onCreateView, which runs before
        // onResume.
        rollingView.applyTips();
        adView.startScroll();
        if (firstResume) {
            firstResume = false;
        }
    }


}
