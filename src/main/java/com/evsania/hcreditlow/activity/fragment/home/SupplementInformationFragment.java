/*
 * Shows a supplementary-information screen with verification rows, a countdown, and submit and
 * quit buttons. onCreateView inflates the layout only once, binds the views, starts the countdown
 * and asks the presenter for verification status. onMessage routes results by message code, and
 * handleAuthResult maps each status item onto its row. Each row's tag holds a Boolean verified
 * flag that onClick reads to ignore taps on verified rows. The countdown runnable reposts itself
 * every second on the base handler until it reaches zero or a submit result stops it.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.DeviceInfoCollector;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.ItemEnterView;

import java.util.List;

/**
 * 补全资料
 */
public class SupplementInformationFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * Inflated once and reused, so later onCreateView calls return the same view and the running
     * countdown keeps its state.
     */
    private View rootView;
    private Activity activity;
    private HomeView presenter;

    /**
     * Each row's tag must hold a Boolean before any click, because onClick casts it directly.
     * gotoLogin sets false, and updateItemStatus sets true once verified.
     */
    private ItemEnterView tencentItem;
    private ItemEnterView zmxyItem;
    private ItemEnterView operatorItem;
    private ItemEnterView creditCardItem;

    private TextView countDownView;
    private StringBuilder buffer;
    /**
     * "1" is sent for the submit button and "2" for the quit button.
     */
    private String submitType = "1";
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;

    /**
     * Must run before startCountDown, because the runnable writes to countDownView and drives
     * loadingAnimation. The cast assumes the ImageView's drawable is an AnimationDrawable.
     */
    private void gotoLogin() {
        tencentItem = (ItemEnterView) rootView.findViewById(R.id.item_tencent);
        tencentItem.setOnClickListener(this);
        tencentItem.setTag(false);
        tencentItem.setVisibility(View.GONE);

        zmxyItem = (ItemEnterView) rootView.findViewById(R.id.item_credit_sesame);
        zmxyItem.setOnClickListener(this);
        zmxyItem.setTag(false);

        operatorItem = (ItemEnterView) rootView.findViewById(R.id.item_operator);
        operatorItem.setOnClickListener(this);
        operatorItem.setTag(false);
        operatorItem.setVisibility(View.GONE);

        creditCardItem = (ItemEnterView) rootView.findViewById(R.id.item_credit_card);
        creditCardItem.setOnClickListener(this);
        creditCardItem.setTag(false);

        countDownView = (TextView) rootView.findViewById(R.id.tv_count_down_time);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
        rootView.findViewById(R.id.tv_quit).setOnClickListener(this);
        loadingView = (ImageView) rootView.findViewById(R.id.supplement_loading_view);
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
    }


    /**
     * Pads 0–9 to two digits and wraps the value in an orange font tag, followed by an empty
     * orange font pair. For example, 5 gives "05" and 29 stays "29". Negative values are not
     * padded, so -3 stays "-3".
     */
    private String formatTimeText(int time) {
        String temp;
        if (time >= 0 && time < 10) {
            temp = "0" + Integer.toString(time);
        } else {
            temp = time + "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<font color='#ff8200'>");
        builder.append(temp);
        builder.append("</font>");
        builder.append("<font color='#ff8200'>");
        builder.append("</font>");
        return builder.toString();
    }

    /**
     * The default is 30 minutes (1,800,000 ms). startCountDown replaces it with the server value
     * when one is present.
     */
    private long countDownMillis = 30 * 60 * 1000;

    /**
     * Each tick subtracts 1000 before rendering, so the first display is one second short. From
     * the default, 1,799,000 ms gives 1799 s, minutes 1799/60 = 29 and seconds 1799%60 = 59, shown
     * as 29:59.
     */
    Runnable countDownRunnable = new Runnable() { // 计时
        @Override
        public void run() {
            // A zero or negative start value ends the countdown on the first run. The home-update
            // broadcast is sent and the runnable is not reposted.
            if (countDownMillis <= 0) {
                AppUiHelper.sendHomeUpdateBroadcast(activity, 4);
                getHandler().removeCallbacks(this);
                Logger.info(className, "倒计时结束通知首页刷新数据");
                loadingAnimation.stop();
            } else {
                countDownMillis -= 1000;
                int minutes = (int) countDownMillis / 1000 / 60;
                int second = (int) countDownMillis / 1000 % 60;
                String format = String.format(activity.getString(R.string.supplement_count_down_time), formatTimeText(minutes), formatTimeText(second));
                countDownView.setText(Html.fromHtml(format));
                Logger.debug(className, format);
                loadingAnimation.start();
                // Reposting itself with a one-second delay forms the loop.
                // removeCallbacks(countDownRunnable) in onMessage or at expiry breaks it.
                getHandler().postDelayed(this, 1000);
            }
        }
    };

    private void startCountDown() {
        if (homeStatusInfo != null && homeStatusInfo.prep != null) {
            // Converts seconds to milliseconds with a long multiplier to avoid int overflow. For
            // example, 600 becomes 600,000 ms, and the first tick shows 09:59.
            countDownMillis = (homeStatusInfo.prep.countdowntime) * 1000L;
        }
        getHandler().post(countDownRunnable);
        buffer = new StringBuilder();
        showMessage(R.string.base_dialog_text_loading);
        // Loads the verification status that handleAuthResult later applies to the rows.
        presenter.loadBankInfo();
    }

    private void showTipDialog(String msg) {
        // The dialog can be cancelled, and its OK button only dismisses it.
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setMessage(msg);
        dialog.setMessageGravity(3);
        dialog.setCancelable(true);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 打开私密安全界面
     */
    void startSecurityActivity(int fragmentType, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started from the fragment so that onActivityResult here receives request code 100 or
        // 200.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Status 1 clears the description, shows the check icon and marks the row verified. Status 0
     * only resets the flag and leaves the visuals as they are. Any other value changes nothing.
     */
    void updateItemStatus(int authstatus, ItemEnterView itemRow) {
        if (authstatus == 1) {// 已认证的
            itemRow.setDescText(null);
            itemRow.setRightView(R.mipmap.ic_t_right);
            itemRow.setTag(true);
        } else if (authstatus == 0) {// 未认证
            itemRow.setTag(false);
        }
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Retcodes 200 and 1260000 both fall through to stop the countdown and broadcast a
        // refresh; the second also shows a toast. Any other retcode shows its message and returns,
        // so the timer keeps running.
        if (msg.what == 1610612741) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
            } else if (result.retcode == 1260000) {
                showToast("您的申请已经提交，请耐心等待");
            } else {
                showToast(result.msg);
                return;
            }
            // 终止倒计时
            getHandler().removeCallbacks(countDownRunnable);
            loadingAnimation.stop();
            // 发广播通知首页刷新
            AppUiHelper.sendHomeUpdateBroadcast(activity, 4);
        } else if (msg.what == 1610612742) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 1610612743) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            handleAuthResult(result);
        } else if (msg.what == 1610612744) {
            showToast(R.string.base_server_error_tip);
        }
    }

    void handleAuthResult(DynaCommonResult result) {
        // A non-200 result shows the server message and leaves every row unchanged.
        if (result.retcode != 200) {
            showToast(result.msg);
            return;
        }
        List<ResultItem> authBanks = result.data.getItems("data");
        // A null or empty "data" list returns without touching any row.
        if (authBanks == null || authBanks.size() <= 0) return;
        for (ResultItem item : authBanks) {
            int status = item.getInt("authstatus");
            int type = item.getInt("type");
            // Type 0 selects the credit-score row, 1 the tencent row, 2 the operator row and 3 the
            // credit-card row. Unknown types are skipped.
            switch (type) {
                case 0:
                    updateItemStatus(status, zmxyItem);
                    break;
                case 1:
                    updateItemStatus(status, tencentItem);
                    break;
                case 2:
                    updateItemStatus(status, operatorItem);
                    break;
                case 3:
                    updateItemStatus(status, creditCardItem);
                    break;
            }
        }
    }


    @Override
    protected void initView() {
        // The presenter is used later by startCountDown, onClick and onResume.
        presenter = ServiceRegistry.getService(HomeView.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent counts as failure here. A success marks the operator row verified at once,
        // without waiting for a server reload.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {// 运营商认证成功返回
            boolean result = data != null && data.getBooleanExtra("isSuccess", false);
            if (result) {
                showTipDialog(getString(R.string.limit_au_tip));
                updateItemStatus(1, operatorItem);
            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {// 信用卡认证成功返回
            boolean result = data.getBooleanExtra("isSuccess", false);
            if (result) {
                showTipDialog(getString(R.string.limit_cc_tip));
                updateItemStatus(1, creditCardItem);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item_tencent) {// 腾讯安全报告
            showToast("未实现");
        } else if (id == R.id.item_credit_sesame) {// 芝麻信用分
            String zmxyUrl = UserContext.getUser().getZmxyAuthUrl();
            if (!TextUtils2.isNotBlank(zmxyUrl)) {
                showToast(R.string.zmxx_url_null_tips);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", zmxyUrl);
            bundle.putString("title", getString(R.string.limit_zmxx_web_title));
            AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
        } else if (id == R.id.item_operator) {// 运营商认证
            // Only an unverified row opens the security screen (type 25, authstatus 0, request
            // 100). Taps on a verified row are ignored.
            if (!(Boolean) view.getTag()) {
                Bundle bundle = new Bundle();
                bundle.putInt("authstatus", 0);
                startSecurityActivity(25, bundle, 100);
            }
        } else if (id == R.id.item_credit_card) {// 信用卡
            // An unverified credit-card row opens security type 11 with request 200. The result is
            // handled in onActivityResult.
            if (!(Boolean) view.getTag()) {
                startSecurityActivity(11, null, 200);
            }
        } else if (id == R.id.tv_submit) {
            submitType = "1";
            showMessage(R.string.base_dialog_text_submit);
            // Device info is collected fresh on each tap. The submit result returns through
            // onMessage.
            presenter.submitDeviceInfo(submitType, null, new DeviceInfoCollector(activity).collectDeviceInfo());
        } else if (id == R.id.tv_quit) {
            submitType = "2";
            showMessage(R.string.base_dialog_text_submit);
            presenter.submitDeviceInfo(submitType, null, new DeviceInfoCollector(activity).collectDeviceInfo());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            // Inflating with a null parent lets the cached view be attached to whichever container
            // later hosts it.
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_supplement_infomation, null);
            gotoLogin();
            startCountDown();
        } else {
            // On re-creation the cached view is detached from its old parent, because Android
            // refuses to add a view that already has a parent.
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null)
                group.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads verification status on every resume, so rows reflect any verification done in
        // another screen such as the web page.
        presenter.loadBankInfo();
    }
}
