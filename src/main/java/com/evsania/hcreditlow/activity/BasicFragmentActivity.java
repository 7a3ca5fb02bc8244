/*
 * Base class for fragment-hosting activities. It provides a reused loading dialog and applies
 * status-bar tinting on create. Its onMessage does nothing, so subclasses must handle every
 * message code themselves. Unlike BasicActivity, it tints on every manufacturer and reports
 * nothing to analytics.
 */
package com.evsania.hcreditlow.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.base.ui.BaseFragmentActivity;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.ManufacturerUtils;
import com.evsania.hcreditlow.utils.MIUIUtils;
import com.evsania.hcreditlow.view.LoadingDialog;

public class BasicFragmentActivity extends BaseFragmentActivity {

    private LoadingDialog progressDialog;

    /**
     * Empty, so a subclass that calls super gets no default error toasts or login redirect.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * The dialog is built once. Later calls reuse it and set its title to the info text.
     */
    public void showLoading(String info) {
        if (progressDialog == null) {
            progressDialog = createLoadingDialog(info);
        } else {
            progressDialog.setTitle(info);
        }

        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves the string resource and shows or retitles the same dialog.
     */
    public void showLoadingById(int resMessageId) {
        showLoading(getString(resMessageId));
    }

    public LoadingDialog createLoadingDialog(String title) {
        // The dialog is built on getParentContext() rather than on this activity.
        LoadingDialog dialog = new LoadingDialog(this.getParentContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied on every device, Oppo included; Oppo gets the fixed colour in setStatusBarTint.
        setStatusBarTint();
        if (MIUIUtils.isMiui()) {
            AppUiHelper.setStatusBarDarkXiaomi(true, this);
        }
        if (ManufacturerUtils.isMeizu()) {
            AppUiHelper.setStatusBarDarkMeizu(true, this);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves other flags unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void setStatusBarTint() {
        // Runs only on KitKat and later; older versions keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            if (ManufacturerUtils.isOppo()) {
                tintManager.setTintColor(Color.parseColor("#B9B9B9"));
            } else {
                tintManager.setTintColor(getResources().getColor(R.color.color_transparent));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
