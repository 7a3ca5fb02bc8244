/*
 * Serves as the base for the app's fragments. It keeps one reusable loading dialog, handles server
 * reply codes shared by every screen, and records page and click statistics. On shared codes,
 * onMessage shows a toast, logs out to LoginActivity, or routes a NotifyInfo to MainActivity.
 * AddCreditBankFragment calls super first, so the dialog is dismissed and these codes are handled
 * before its own. onPause stores the time in AppSettings.lastTime, and onResume opens InitActivity
 * when 15 or more minutes have passed since then.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.activity.InitActivity;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.model.NotifyInfo;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.base.ui.BaseFragment;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.view.LoadingDialog;
import com.evsania.statissdk.core.StatisApi;
import com.umeng.analytics.MobclickAgent;

public class BasicFragment extends BaseFragment {
    /**
     * When true, every message dismisses the loading dialog before dispatch. The listed error
     * codes dismiss it even when this is false.
     */
    private boolean showProgress = true;

    private LoadingDialog progressDialog;

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showLoading(String content) {
        if (progressDialog == null) {
            // The dialog is built once. Later calls update its title with the text passed in.
            progressDialog = createLoadingDialog(content);
        } else {
            progressDialog.setTitle(content);
        }
        progressDialog.show();
    }

    public void showMessage(int messageId) {
        showLoading(getString(messageId));
    }


    protected void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisApi.beginPage(this);
    }


    /**
     * 创建加载对话框
     */
    public LoadingDialog createLoadingDialog(String info) {
        LoadingDialog progressDialog = new LoadingDialog(getParentContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(info);
        return progressDialog;
    }

    @Override
    protected void initView() {
    }

    public void onBackPressed() {
    }

    private void gotoNotify(NotifyInfo notifyInfo){
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyInfo", notifyInfo);
        AppUiHelper.startActivityWithBundle(getActivity(), MainActivity.class, bundle, false);
    }

    private void gotoLogin() {
        // A reply queued before this fragment was removed can still arrive; the attached screens handle it.
        if (!isAdded()) return;
        UserContext.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("from", 5);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    protected void onMessage(Message msg) {
        if (showProgress)
            dismissLoading();
        switch (msg.what) {
            case 1000000:// 服务器忙
                dismissLoading();
                showToast("服务器繁忙，请稍后再试");
                break;
            case 1000002:// 参数错误
                dismissLoading();
                showToast("参数错误，或者参数不全，请检查！");
                break;
            case 1000003:// 没有签名
                dismissLoading();
                showToast("没有签名！");
                break;
            case 1000004:// 记录没有找到
                dismissLoading();
                showToast("记录没有找到，数据不存在！");
                break;
            case 1000005:// 登录过期
                dismissLoading();
                showToast("登录信息已过期，请重新登录");
                gotoLogin();
                break;
            case 1000006:// 登录过期
                dismissLoading();
                showToast("登录信息已过期，请重新登录");
                gotoLogin();
                break;
            // Both codes send the NotifyInfo from msg.obj to MainActivity.
            case 1111111: // 通知
            case 2222222: // 通知
                dismissLoading();
                gotoNotify((NotifyInfo)msg.obj);
                break;

            case 268435459:// 用户未登陆
                dismissLoading();
                showToast("用户未登陆");
                gotoLogin();
                break;
            case 1000007:// 网络错误
                // getString needs an attached fragment, so the network toast is skipped when the
                // fragment is detached.
                if (isAdded()) {
                    dismissLoading();
                    showToast(getString(R.string.base_no_network));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(className, getClass().getName() + ">>pause");

        //友盟页面时长统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        StatisApi.endPage(getContext());
        // lastTime is shared by all fragments, so the next resume of any BasicFragment measures
        // idle time from this pause.
        AppSettings.lastTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(className, getClass().getName() + ">>resume");

        //友盟页面时长统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
        StatisApi.startPage(this, getContext());

        //计算活跃度 空闲超过15分钟
        long now = System.currentTimeMillis();
        // A lastTime of 0 means no pause has been recorded yet, so no check runs. Minutes come
        // from integer division: 899999 ms gives 14 and does not trigger, while 900000 ms gives 15
        // and does.
        if (AppSettings.lastTime != 0) {
            long idleMinutes = (now - AppSettings.lastTime) / 60000;
            if (idleMinutes >= 15) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("show", true);
                AppUiHelper.startActivityWithBundle(getActivity(), InitActivity.class, bundle, false);
            }
        }

    }

    /**
     * 统计点击事件
     *
     * @param eventId 用户操作事件标识
     */
    protected void trackEvent(String eventId, String label) {
        StatisApi.recordEventWithLabel(eventId, label);
    }

    protected void trackClick(String eventId) {
        // Records the event with a null label.
        trackEvent(eventId, null);
    }


}
