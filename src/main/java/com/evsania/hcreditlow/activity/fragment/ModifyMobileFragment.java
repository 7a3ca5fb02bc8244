/*
 * Two-stage flow for changing the account mobile. Stage one sends an SMS code to the current
 * mobile and verifies it with changePhone; a 200 reply swaps the step-1 panel for the submit
 * panel. In the submit panel a code goes to the new mobile, and changeMobile receives both numbers
 * and both codes. The step field records which mobile the last code request targeted, so the
 * shared send-code reply in onMessage knows which countdown to restart. After a successful change
 * the user is logged out, the new number is stored as login_mobile and LoginActivity opens.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.OnDoneListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;
import com.evsania.hcreditlow.utils.SmsCodeTimer;
import com.evsania.hcreditlow.view.ClearEditText;

public class ModifyMobileFragment extends BasicFragment implements View.OnClickListener {
    private View rootView;
    private TextView mobileText;
    private TextView serviceTelText;
    private ClearEditText oldCodeInput;
    private TextView getOldCodeButton;
    private ClearEditText newMobileInput;
    private ClearEditText newCodeInput;
    private TextView getNewCodeButton;
    /**
     * 1 when the last code request was for the old mobile, 2 for the new one. It is written by the
     * click handlers and the request methods, and read by onMessage and requestCode.
     */
    private int step = 1;
    private Activity activity;
    private CommonService2 remoteApi;
    private AccountContract accountApi;
    /**
     * Read from config with a string-resource fallback; used both in the tip text and by
     * PhoneSpan's dial intent.
     */
    private String servicePhone;
    private SmsCodeTimer oldCodeTimer;
    private SmsCodeTimer newCodeTimer;

    private void showErrorAndFocus(EditText input, String errorMessage) {
        showToast(errorMessage);
        input.requestFocus();
    }

    /**
     * Binds the widgets of both panels. gotoLogin runs here, so step 1 is visible and the submit
     * panel hidden from the start.
     */
    private void initViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.modify_mobile_title);
        gotoLogin();

        rootView.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.VISIBLE);
        mobileText = (TextView) rootView.findViewById(R.id.tv_quondam_mobile);
        // Masks the current mobile with maskString(..., 2), as the withdrawal-password screen
        // does.
        mobileText.setText(AppUiHelper.maskString(UserContext.getUser().getMobile(), 2));

        serviceTelText = (TextView) rootView.findViewById(R.id.tv_service_tel);
        oldCodeInput = (ClearEditText) rootView.findViewById(R.id.et_modify_mobile_old_code);
        getOldCodeButton = (TextView) rootView.findViewById(R.id.tv_modify_mobile_get_old_code);
        getOldCodeButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_modify_mobile_next).setOnClickListener(this);

        newMobileInput = (ClearEditText) rootView.findViewById(R.id.et_modify_mobile_new_mobile);
        newCodeInput = (ClearEditText) rootView.findViewById(R.id.et_modify_mobile_get_new_code);
        getNewCodeButton = (TextView) rootView.findViewById(R.id.tv_modify_mobile_get_new_code);
        getNewCodeButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_modify_mobile_submit).setOnClickListener(this);
    }

    /**
     * Must run after initViews, since it needs both code buttons and serviceTelText. It rebuilds
     * both countdowns from their keys, then formats the tip with the service number made
     * clickable.
     */
    private void initServiceTip() {
        oldCodeTimer = CountdownHelper.startCountdown(getOldCodeButton, "sms_modify_mobile_old");
        newCodeTimer = CountdownHelper.startCountdown(getNewCodeButton, "sms_modify_mobile_new");

        servicePhone = ConfigManager.getConfig("boc_customer_service_line");
        if (TextUtils2.isBlank(servicePhone)) {
            servicePhone = activity.getString(R.string.modify_mobile_boc_customer_service_line);
        }

        String message = String.format(getString(R.string.modify_mobile_tip_service), servicePhone);
        // The span assumes the formatted tip ends with the number followed by exactly four
        // characters. For example, a 30-character message with an 11-digit number gives start 15
        // and end 26. If the resource text is shaped differently, the highlighted range shifts.
        int start = message.length() - 4 - servicePhone.length();
        SpannableString sp = new SpannableString(message);
        sp.setSpan(new PhoneSpan(), start, message.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        serviceTelText.setText(sp);
        // LinkMovementMethod lets the ClickableSpan receive taps.
        serviceTelText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks the new mobile format, then the new code (non-blank, at least 6 characters). The old
     * code is read, as entered, from the hidden step-1 field and sent together with the current
     * and new numbers.
     */
    private void submitNewMobile() {
        String newMobile = newMobileInput.getText().toString().trim();
        if (!TextUtils2.isMobileNumber(newMobile)) {
            showErrorAndFocus(newMobileInput, getString(R.string.register_activity_mobile_error));
        } else {
            String newCode = newCodeInput.getText().toString().trim();
            if (TextUtils2.isBlank(newCode)) {
                showErrorAndFocus(newCodeInput, getString(R.string.modify_activity_new_code_hint));
            } else if (newCode.length() < 6) {
                showErrorAndFocus(newCodeInput, getString(R.string.login_code_limit_six_number_tip));
            } else {
                String oldMobile = UserContext.getUser().getMobile();
                String oldCode = oldCodeInput.getText().toString().trim();
                showMessage(R.string.base_dialog_text_submit);
                accountApi.changeMobile(oldMobile, oldCode, newMobile, newCode);
            }
        }
    }

    /**
     * Sets step to 1 before sending so the reply restarts the old-mobile countdown; the code is
     * sent with the fixed value 5.
     */
    private void requestOldCode() {
        String oldMobile = UserContext.getUser().getMobile();

        step = 1;
        showMessage(R.string.base_dialog_text_request);
        remoteApi.sendVerifyCode(oldMobile, 5);
    }

    /**
     * Only a valid new number sets step to 2 and sends a code with value 6. An invalid one leaves
     * step unchanged and focuses the field.
     */
    private void requestNewCode() {
        String newMobile = newMobileInput.getText().toString().trim();
        if (!TextUtils2.isMobileNumber(newMobile)) {
            showErrorAndFocus(newMobileInput, getString(R.string.register_activity_mobile_error));
        } else {
            step = 2;
            showMessage(R.string.base_dialog_text_request);
            remoteApi.sendVerifyCode(newMobile, 6);
        }
    }

    /**
     * Shows the step-1 panel and hides the submit panel; the inverse of showSubmitStep.
     */
    void gotoLogin() {
        rootView.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_modify_mobile_submit).setVisibility(View.GONE);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Shared reply for both code requests; step picks the old or new deadline key and button.
        // The new-mobile hint re-reads the input, so it names whatever the field holds when the
        // reply arrives.
        if (msg.what == 268435462) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                if (step == 1) {
                    CountdownHelper.saveDeadline("sms_modify_mobile_old");
                    oldCodeTimer = CountdownHelper.startCountdown(getOldCodeButton, "sms_modify_mobile_old");
                    oldCodeTimer.start();

                    showToast(AppUiHelper.formatDynamicCodeHint(activity, UserContext.getUser().getMobile()));
                } else {
                    CountdownHelper.saveDeadline("sms_modify_mobile_new");
                    newCodeTimer = CountdownHelper.startCountdown(getNewCodeButton, "sms_modify_mobile_new");
                    newCodeTimer.start();

                    showToast(AppUiHelper.formatDynamicCodeHint(activity, newMobileInput.getText().toString().trim()));
                }
            }
        } else if (msg.what == 268435463) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 536870983) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showSubmitStep();// 显示提交页面
            }

        } else if (msg.what == 536870984) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 536870919) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToast(R.string.modify_mobile_modify_success);
                CountdownHelper.resetDeadline("sms_modify_mobile_old");
                CountdownHelper.resetDeadline("sms_modify_mobile_new");
                UserContext.logout();
                //设置新手机号
                ConfigManager.setConfig("login_mobile", (Object) newMobileInput.getText().toString().trim());
                AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, null, true);
            }
        } else if (msg.what == 536870920) {
            showToast(R.string.base_server_error_tip);
        }
    }

    /**
     * Hides step 1 and shows the submit panel; reached only from the 200 branch in onMessage.
     */
    void showSubmitStep() {
        rootView.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_modify_mobile_submit).setVisibility(View.VISIBLE);
    }

    /**
     * Same blank and length rules as the other code fields: "" gives the code hint and "1234" the
     * six-digit tip. A valid code goes to changePhone with the current mobile.
     */
    void verifyOldCode() {
        String code = oldCodeInput.getText().toString().trim();
        if (TextUtils2.isBlank(code)) {
            showErrorAndFocus(oldCodeInput, getString(R.string.modify_activity_code_hint));
        } else if (code.length() < 6) {
            showErrorAndFocus(oldCodeInput, getString(R.string.login_code_limit_six_number_tip));
        } else {
            showMessage(R.string.base_dialog_text_request);
            accountApi.changePhone(UserContext.getUser().getMobile(), code);
        }
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    protected void initView() {
        // Both services must be present before any click sends a request.
        remoteApi = ServiceRegistry.getService(CommonService2.class);
        accountApi = ServiceRegistry.getService(AccountContract.class);
    }

    /**
     * Repeats the request for the current step after a permission result. Any step value other
     * than 1 or 2 does nothing.
     */
    void requestCode() {
        if (step == 1) {
            requestOldCode();
        } else if (step == 2) {
            requestNewCode();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00053");
                break;

            case R.id.tv_modify_mobile_get_old_code:
                // Step is set before the permission check. If the request is deferred,
                // onRequestPermissionsResult resumes the right one through requestCode.
                step = 1;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_SMS}, 3);
                } else {
                    requestOldCode();
                    PermissionHelper.startDeviceService(activity, 1);
                }
                trackClick("AE00056");
                break;

            case R.id.tv_modify_mobile_next:
                verifyOldCode();
                trackClick("AE00054");
                break;

            case R.id.tv_modify_mobile_get_new_code:
                // Same deferral pattern as the old-code button, but step 2 routes the resumed
                // request to requestNewCode, which validates the number first.
                step = 2;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_SMS}, 3);
                } else {
                    requestNewCode();
                    PermissionHelper.startDeviceService(activity, 1);
                }
                trackClick("AE00057");
                break;

            case R.id.tv_modify_mobile_submit:
                submitNewMobile();
                trackClick("AE00055");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initServiceTip because the latter uses the buttons and tip
        // view it binds. On later calls the kept view is only detached from its old parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_modify_mobile, null);

            initViews();
            initServiceTip();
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
        // Cancels both countdowns before the base teardown so neither keeps updating its button.
        if (oldCodeTimer != null) {
            oldCodeTimer.cancel();
        }
        if (newCodeTimer != null) {
            newCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length == 0) {
            return;
        }

        // Mirrors the withdrawal-password screen, but it goes through requestCode, so the step
        // saved before the prompt decides which mobile gets the code.
        if (requestCode == 3) {
            // Check if the only required permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    AppUiHelper.showSmsPermissionDialog(activity, new OnDoneListener() {
                        @Override
                        public void onDone() {
                            requestCode();
                        }
                    });
                } else {
                    requestCode();
                }
            } else {
                requestCode();
                PermissionHelper.startDeviceService(activity, 1);
            }
        }
    }

    /**
     * Span over the service number. A tap opens the dialer prefilled with servicePhone, and
     * ACTION_DIAL needs no call permission. The link is drawn in the app's yellow label colour.
     */
    private class PhoneSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.yellow_general_lable)); // 设置超链接颜色
        }
    }

}
