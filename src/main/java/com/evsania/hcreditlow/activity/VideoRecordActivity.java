/*
 * Full-screen fragment host that first styles the system bars per device maker, then loads the
 * fragment named by the "FRAGMNET_TYPE" extra. Activity results, back presses and permission
 * results are all forwarded to that fragment, which onCreate sets before any of them can arrive.
 * Status-bar styling uses a translucent status bar plus a tint on API 19 and later, except on Oppo
 * devices, and dark status-bar icons on MIUI and Meizu.
 */
package com.evsania.hcreditlow.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.BasicFragment;
import com.evsania.hcreditlow.platform.base.ui.BaseFragmentActivity;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.ManufacturerUtils;
import com.evsania.hcreditlow.utils.MIUIUtils;

public class VideoRecordActivity extends BaseFragmentActivity {

    private BasicFragment fragment;

    /**
     * Read once from the intent in onCreate; -1 when the extra is absent.
     */
    private int fragmentType;

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears just the translucent-status bit, leaving every other window flag as it
        // was.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 加载Fragment
     */
    private void loadFragment() {
        // Called from onCreate after setContentView, since the transaction targets R.id.container
        // in that layout.
        fragment = (BasicFragment) FragmentNavigator.createFragment(fragmentType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * 设置android系统状态栏颜色
     */
    protected void applyStatusBarStyle() {
        // Below API 19 nothing is changed and the system's default bar colours stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);

            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            // Oppo devices get a fixed grey tint; all others get the transparent colour resource.
            if (ManufacturerUtils.isOppo()) {
                mTintManager.setTintColor(Color.parseColor("#B9B9B9"));
            } else {
                mTintManager.setTintColor(getResources().getColor(R.color.color_transparent));
            }

        }
    }

    @Override
    protected void onMessage(Message msg) {
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called, so the fragment alone decides whether the screen closes.
     */
    @Override
    public void onBackPressed() {
        fragment.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent tint is applied on every maker except Oppo; the MIUI and Meizu checks
        // that follow only switch the status-bar icons to dark.
        if (!ManufacturerUtils.isOppo()) {
            applyStatusBarStyle();
        }
        if (MIUIUtils.isMiui()) {
            AppUiHelper.setStatusBarDarkXiaomi(true, this);
        }
        if (ManufacturerUtils.isMeizu()) {
            AppUiHelper.setStatusBarDarkMeizu(true, this);
        }
        setContentView(R.layout.activity_archives_fragment);

        //获取FragmentType
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", -1);
        loadFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
