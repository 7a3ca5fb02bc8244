/*
 * Base activity for screens that react to server replies. onMessage turns shared result codes into
 * toasts, sends expired-session and not-logged-in codes to the login screen, and sends
 * notification codes to MainActivity. It also owns a reused loading dialog, tints the status bar
 * according to the manufacturer, and reports page start, page end and events to two analytics
 * libraries. onPause stamps AppSettings.lastTime, and onResume compares the current time against
 * it, opening InitActivity after an absence of 15 minutes or more.
 */
package com.evsania.hcreditlow.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.model.NotifyInfo;
import com.evsania.hcreditlow.platform.base.ui.BaseActivity;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.ManufacturerUtils;
import com.evsania.hcreditlow.utils.MIUIUtils;
import com.evsania.hcreditlow.view.LoadingDialog;
import com.evsania.statissdk.core.StatisApi;
import com.umeng.analytics.MobclickAgent;

public class BasicActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    protected int pendingCode;
    /**
     * When true, every message dismisses the dialog before it is dispatched. The listed codes
     * below dismiss it regardless of this flag.
     */
    private boolean showProgress = true;


    @Override
    protected void onMessage(Message msg) {
        if (showProgress) {
            hideLoading();
        }
        switch (msg.what) {
            case 1000000:
                hideLoading();
                showToast("服务器繁忙，请稍后再试");
                break;
            case 1000002:
                hideLoading();
                showToast("参数错误，或者参数不全，请检查！");
                break;
            case 1000003:
                hideLoading();
                showToast("没有签名！");
                break;
            case 1000004:
                hideLoading();
                showToast("记录没有找到，数据不存在！");
                break;
            // Codes 1000005 and 1000006 are handled the same way; both force a new login.
            case 1000005:
                hideLoading();
                showToast("登录信息已过期，请重新登录");
                goLogin();
                break;
            case 1000006:
                hideLoading();
                showToast("登录信息已过期，请重新登录");
                goLogin();
                break;
            case 268435459:
                hideLoading();
                showToast("用户未登陆");
                goLogin();
                break;
            case 1000007:
                hideLoading();
                showToast(getString(R.string.base_no_network));
                break;
            // Both notification codes open MainActivity with the NotifyInfo carried in msg.obj.
            case 1111111:
                hideLoading();
                gotoNotify((NotifyInfo) msg.obj);
                break;
            case 2222222:
                hideLoading();
                gotoNotify((NotifyInfo) msg.obj);
                break;
        }
    }

    private void gotoNotify(NotifyInfo notifyInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyInfo", notifyInfo);
        AppUiHelper.startActivityWithBundle(this, MainActivity.class, bundle, false);
    }

    /**
     * Clears the user state first and passes from=5. It then finishes this screen so the back
     * button cannot return to it.
     */
    private void goLogin() {
        UserContext.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from", 5);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog is built once. Later calls reuse it and set its title to the info text.
     */
    public void showLoading(String info) {
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(info);
        } else {
            loadingDialog.setTitle(info);
        }
        loadingDialog.show();
    }

    public void showTip(int resId) {
        showToast(resId);
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Oppo devices skip the translucent tint here.
        if (!ManufacturerUtils.isOppo()) {
            initStatusBar();
        }

        // The MIUI and Meizu checks are independent, and each applies its own dark status-bar
        // setting.
        if (MIUIUtils.isMiui()) {
            AppUiHelper.setStatusBarDarkXiaomi(true, this);
        }
        if (ManufacturerUtils.isMeizu()) {
            AppUiHelper.setStatusBarDarkMeizu(true, this);
        }

        StatisApi.recordObjectEvent(this);
    }

    protected void trackEvent(String event, String data) {
        StatisApi.recordEventWithLabel(event, data);
    }

    protected void reportEvent(String event) {
        // Sends the event with a null label.
        trackEvent(event, null);
    }

    protected void setProgressEnabled(boolean enabled) {
        showProgress = enabled;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(className, getClass().getName() + ">>pause");
        // Stored in a static field shared by every screen, so the next resume on any screen can
        // measure the time spent away.
        AppSettings.lastTime = System.currentTimeMillis();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass()
                .getSimpleName());
        StatisApi.endPage(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(className, getClass().getName() + ">>resume");
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass()
                .getSimpleName());
        StatisApi.beginPage(this);
        long lastTime = AppSettings.lastTime;
        // A value of 0 skips the idle check.
        if (lastTime == 0) {
            return;
        }
        // Integer division gives whole minutes. Example: 14 min 59 s becomes 14 and nothing
        // happens, while exactly 15 min opens InitActivity with show=true.
        if ((System.currentTimeMillis() - lastTime) / (1000 * 60) >= 15) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("show", true);
            AppUiHelper.startActivityWithBundle(this, InitActivity.class, bundle, false);
        }
    }

    public LoadingDialog createLoadingDialog(String title) {
        LoadingDialog dialog = new LoadingDialog(this.getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        return dialog;
    }

    /**
     * Opens the loading dialog titled with the string resource; it does not show a toast.
     */
    public void showToast2(int resId) {
        showLoading(getString(resId));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void initStatusBar() {
        // Only KitKat and later are tinted; older versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // Oppo gets a fixed colour literal, and other devices get the transparent colour
            // resource.
            if (ManufacturerUtils.isOppo()) {
                tintManager.setTintColor(Color.parseColor("#B9B9B9"));
            } else {
                tintManager.setTintColor(getResources().getColor(R.color.color_transparent));
            }
        }
    }

}
