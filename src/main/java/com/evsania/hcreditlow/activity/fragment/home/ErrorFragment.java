/*
 * Shows a retry screen. Clicking reload starts a spinning icon, waits 1500 ms on the fragment's
 * handler, then asks HomeView.loadHomeStatus(0, false) for the home status. The reply comes back
 * through onMessage: code 1610612767 carries a HomeStatusInfo, which is saved under
 * HOME_STATUS_INFO and, unless its status is 14, leads to MainActivity with IS_HOME_LOGIN set.
 * Code 1610612777, or any exception while handling the reply, shows the server error toast and
 * stops the spinner.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.MainActivity;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.utils.AppUiHelper;

/**
 * 网络异常
 *
 */
public class ErrorFragment extends BaseHomeFragment implements View.OnClickListener {

    private TextView titleText;
    private View reloadButton;
    private ImageView loadIcon;

    private View rootView;
    private Activity activity;

    private HomeView homeStatusLoader;

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.title);
        reloadButton = rootView.findViewById(R.id.click_to_reload);
        reloadButton.setOnClickListener(this);
        loadIcon = (ImageView) rootView.findViewById(R.id.load_iv);

    }

    /**
     * Switches the title to loading text and spins loadIcon one full turn from 360 to 0 degrees
     * about its center every 300 ms, linearly, repeating until clearAnimation is called.
     */
    public void gotoLogin() {
        titleText.setText(R.string.base_dialog_text_loading);
        RotateAnimation rotateAnimation = new RotateAnimation(360, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        loadIcon.startAnimation(rotateAnimation);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 1610612767) {
            try {
                // Stops the spinner and sets error text before the status is examined, so with
                // status 14 the screen stays on the error message.
                showError();
                HomeStatusInfo homeStatus = (HomeStatusInfo) msg.obj;
                if (null != homeStatus) {
                    ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatus);
                }
                // A null payload throws here and is handled by the catch below, like a failed
                // cast.
                if (homeStatus.status != 14) {
                    ConfigStore.getInstance().put("IS_HOME_LOGIN", true);
                    AppUiHelper.startActivityWithBundle(activity, MainActivity.class, null, false);
                }
            } catch (Exception e) {
                showToast(R.string.base_server_error_tip);
                loadIcon.clearAnimation();
            }
        } else if (msg.what == 1610612777) {
            showToast(R.string.base_server_error_tip);
            loadIcon.clearAnimation();
        }
    }

    public void showError() {
        titleText.setText(R.string.base_server_error_tip);
        loadIcon.clearAnimation();
    }

    @Override
    protected void initView() {
        // homeStatusLoader stays null until initView runs, and the delayed reload calls it.
        homeStatusLoader = ServiceRegistry.getService(HomeView.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.click_to_reload) {
            gotoLogin();
            // The delay runs on the fragment's handler; each click queues a separate load.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeStatusLoader.loadHomeStatus(0, false);
                }
            }, 1500);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_home_error, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
