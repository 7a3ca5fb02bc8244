/*
 * Shows the repayment-finished screen with one action button. onCreateView inflates the layout
 * once and reuses it afterwards, while gotoLogin wires the button and swaps the tip text when
 * loan_product_type is "2". Tapping the button either shows an informational dialog for type "2"
 * or sends a home update broadcast with value 3, and logs a click event in both cases.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.view.AffirmDialog;

/**
 * @desc 还款完成
 */
public class RepaymentFinishedFragment extends BaseHomeFragment implements
        View.OnClickListener {

    private Activity hostActivity;
    private View rootView;

    private void gotoLogin() {

        rootView.findViewById(R.id.tv_look_my_limit).setOnClickListener(
                RepaymentFinishedFragment.this);
        TextView tips = (TextView) rootView.findViewById(
                R.id.tv_payment_finished_tip);
        // Only type "2" replaces the tip; any other value, including null, keeps the layout's
        // default text.
        String ourType = ConfigManager.getValue("loan_product_type");
        if ("2".equals(ourType)) {
            tips.setText(getString(R.string.repayment_finished_user_tips_lakala));
        }
    }

    /**
     * Shows a centred, untitled message with a single acknowledge button that only closes the
     * dialog.
     */
    private void showLimitDialog() {
        final AffirmDialog dialog = new AffirmDialog(
                getActivity());
        dialog.setMessage(getString(R.string.enhance_limit_calc_ing_tip));
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setOkButton(getString(R.string.enhance_limit_calc_i_know_tip),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The isShowing check skips dismissing a dialog that is already closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog.setTitleVisible(false);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_look_my_limit) {
            // The product type is read again at click time rather than cached, so a change after
            // creation affects which action runs.
            String ourType = ConfigManager.getValue("loan_product_type");
            if ("2".equals(ourType)) {
                showLimitDialog();
            } else {
                AppUiHelper.sendHomeUpdateBroadcast(hostActivity, 3);
            }

            // Logged for either branch.
            trackClick("AE00159");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        // Inflates and binds only on first creation; later calls detach the reused view from its
        // old parent before returning it.
        if (rootView == null) {
            hostActivity = getActivity();
            rootView = hostActivity.getLayoutInflater()
                    .inflate(R.layout.fragment_repayment_finished, null);
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }


    /**
     * Messages are ignored; this screen sends no requests of its own.
     */
    @Override
    protected void onMessage(Message message) {
    }

    @Override
    protected void initView() {

    }
}
