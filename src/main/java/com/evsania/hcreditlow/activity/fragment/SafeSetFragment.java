/*
 * Builds and runs a security settings screen whose items open SecurityActivity in different modes,
 * plus a logout action. onCreateView inflates the layout once and wires all click handlers through
 * gotoLogin; onResume then recomputes the title and visibility of the payment-password item from
 * ConfigManager values and the logged-in user. Clicks funnel into onClick, which re-checks the
 * same conditions to choose the mode passed to SecurityActivity. Logout goes from a confirmation
 * dialog to a delayed sequence that clears the session and finishes the host activity.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.ItemEnterView;

/**
 * 安全设置
 */
public class SafeSetFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private AccountContract accountService;
    /**
     * Ends up holding the payment-password item after gotoLogin, which refreshItemVisibility
     * relies on.
     */
    private ItemEnterView enterView;

    private void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.more_fragment_safe_title);
        enterView = (ItemEnterView) rootView.findViewById(R.id.iev_safe_fragment_change_login_pass);

        enterView.setOnClickListener(this);
        // A passwordflag of 0 while logged in relabels the item to offer setting a login password
        // instead of changing it.
        if (UserContext.isLoggedIn() && UserContext.getUser().getPasswordflag() == 0) {
            enterView.setTitleText(getString(R.string.safe_fragment_set_login_pass));
        }

        // Reassigning the field here leaves it on the payment-password item, so the login-password
        // item is never touched again after setup.
        enterView = (ItemEnterView) rootView.findViewById(R.id.iev_safe_fragment_change_use_pass);
        enterView.setOnClickListener(this);
        // The change-mobile item shows only when changephoneflag is 0; a value of 1 hides it, and
        // onClick answers 1 with a toast instead.
        if (UserContext.getUser().getChangephoneflag() == 0)
            rootView.findViewById(R.id.iev_safe_fragment_change_mobile).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.iev_safe_fragment_change_mobile).setVisibility(View.GONE);
        rootView.findViewById(R.id.iev_safe_fragment_change_mobile).setOnClickListener(this);
        rootView.findViewById(R.id.tv_safe_fragment_login_out).setOnClickListener(this);
    }
    private void refreshItemVisibility(){
        // Runs on every resume, so config changes made in SecurityActivity are reflected on
        // return; a missing cashpass_flag defaults to 0.
        int flag = ConfigManager.getInt("cashpass_flag",0);
        if(UserContext.isLoggedIn() && flag == 1){
            enterView.setTitleText(getString(R.string.safe_fragment_change_use_pass));
            enterView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }else{
            // user states in which the drawings password item is hidden
            switch (ConfigManager.getInt("home_status")){
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 41:
                    enterView.setVisibility(View.GONE);
                    rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
                    break;
                default:
                    enterView.setTitleText(getString(R.string.drawings_password_fragment_title));
                    enterView.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
                    break;
            }
            // Applied after the switch, so a loan_product_type of "2" hides the item even when
            // home_status chose to show it; a missing key defaults to "1".
            if ("2".equals(ConfigManager.getString("loan_product_type", "1"))) {
                enterView.setVisibility(View.GONE);
                rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
            }
        }
    }

    private void showLogoutDialog(){
        // Skips the dialog when the fragment is detached, since the dialog needs a live activity.
        if (SafeSetFragment.this.isAdded()) {
            final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
            dialog.setMessage(activity.getString(R.string.login_out_dialog_message));
            dialog.setOkListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before logout starts so it does not sit over the
                    // loading indicator.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    logout();
                }
            });
            dialog.show();
        }
    }
    /**
     * 退出登录
     */
    private void logout() {
        showLoading("正在安全退出...");
        // accountService is assigned in initView, which must run before this point.
        accountService.logout();
        // The local session clear, activity finish and home broadcast run only after a fixed 2000
        // ms delay, independent of when the service call finishes.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SafeSetFragment.this.dismissLoading();
                UserContext.logout();
                onBackPressed();
                // The value 2 is passed through unchanged to AppUiHelper's home-update broadcast.
                AppUiHelper.sendHomeUpdateBroadcast(activity, 2);
            }
        }, 2000L);
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    protected void initView() {
        accountService  = ServiceRegistry.getService(AccountContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00048");
                break;
            case R.id.iev_safe_fragment_change_login_pass:
                FragmentNavigator.startActivity(activity, SecurityActivity.class, 4);
                trackClick("AE00049");
                break;
            case R.id.iev_safe_fragment_change_use_pass:
                // Uses the same test as refreshItemVisibility so the screen opened matches the
                // title shown: mode 20 to change the payment password, otherwise mode 21.
                int flag = ConfigManager.getInt("cashpass_flag",0);
                // Otherwise the item shows the drawings password title, so that screen is started.
                if(UserContext.isLoggedIn() && flag == 1) {
                    FragmentNavigator.startActivity(activity, SecurityActivity.class, 20);
                }else{
                    FragmentNavigator.startActivity(activity, SecurityActivity.class, 21);
                }
                trackClick("AE00050");
                break;
            case R.id.iev_safe_fragment_change_mobile:
                if (UserContext.getUser().getChangephoneflag() == 1) {
                    showToast(getString(R.string.safe_fragment_change_phone_tips));
                } else {
                    FragmentNavigator.startActivity(activity, SecurityActivity.class, 5);
                }
                trackClick("AE00051");
                break;
            case R.id.tv_safe_fragment_login_out:
                showLogoutDialog();
                trackClick("AE00052");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so gotoLogin wires listeners only
        // once.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_safe, null);
            gotoLogin();
        }else {
            // A cached view may still be attached to its old container, and Android rejects adding
            // a view that already has a parent.
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed here rather than in onCreateView so returning from another screen picks up
        // new state.
        refreshItemVisibility();
    }
}
