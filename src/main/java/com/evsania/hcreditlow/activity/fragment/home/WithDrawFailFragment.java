/*
 * Shows the withdrawal-failure screen. onCreateView inflates the layout once, gotoLogin looks up
 * its two texts and wires both buttons, and showWithdrawInfo fills the texts from the inherited
 * homeStatusInfo. Later onCreateView calls reuse the cached rootView. One button sends a
 * home-update broadcast and the other opens VerifyActivity, and each then records a tracking
 * event.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;

public class WithDrawFailFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private TextView statusView;
    private TextView tipView;

    /**
     * Must run before showWithdrawInfo, because that method writes into the statusView and tipView
     * assigned here.
     */
    private void gotoLogin() {
        statusView = (TextView) rootView.findViewById(R.id.tv_top_status);
        tipView = (TextView) rootView.findViewById(R.id.tv_drawfail_tip);
        rootView.findViewById(R.id.tv_drawings).setOnClickListener(this);
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
    }

    /**
     * Reads homeStatusInfo.withDrawal, so both objects must be set before the first onCreateView.
     * A blank message leaves that text with whatever the layout defines.
     */
    private void showWithdrawInfo() {
        if (TextUtils2.isNotBlank(homeStatusInfo.withDrawal.errormsg)) {
            statusView.setText(homeStatusInfo.withDrawal.errormsg);
        }
        if (TextUtils2.isNotBlank(homeStatusInfo.withDrawal.withdrawfailtip)) {
            tipView.setText(homeStatusInfo.withDrawal.withdrawfailtip);
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_drawings:
                // Asks the home screen to update with value 3 rather than navigating directly.
                AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
                trackClick("AE00151");
                break;
            case R.id.tv_view_progress:
                FragmentNavigator.startActivity(activity, VerifyActivity.class, 22);
                trackClick("AE00150");
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once. On later calls it is detached from its previous parent,
        // because a View that already has a parent cannot be added to another container.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawfail, null);
            gotoLogin();
            showWithdrawInfo();
        } else {
            ViewGroup layout = (ViewGroup) rootView.getParent();
            if (layout != null) {
                layout.removeView(rootView);
            }
        }
        return rootView;
    }
}
