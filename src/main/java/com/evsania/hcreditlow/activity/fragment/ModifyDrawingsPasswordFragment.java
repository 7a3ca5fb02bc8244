/*
 * Lets a signed-in user change the withdrawal password. The screen shows the account mobile
 * masked, sends an SMS code to it, and checks the code, new password and ID card locally before
 * calling AccountContract.resetCashPassword. Replies arrive later through onMessage. A successful
 * code send saves a deadline under the key "sms_modify_withdrawal_password" and restarts the
 * button countdown, and a successful reset clears that key and closes the activity. Every code
 * request first passes the READ_SMS permission check, which may defer it to
 * onRequestPermissionsResult.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.OnDoneListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;
import com.evsania.hcreditlow.utils.SmsCodeTimer;
import com.evsania.hcreditlow.view.ClearEditText;

public class ModifyDrawingsPasswordFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Inflated once and reused; a later onCreateView only detaches it from its old parent instead
     * of inflating again.
     */
    private View rootView;
    /**
     * Host activity captured on the first onCreateView; used for permission calls, hint formatting
     * and finishing.
     */
    private Activity activity;
    private TextView mobileText;
    /**
     * Unmasked account mobile filled by gotoLogin; requestSmsCode sends to it, so gotoLogin must
     * run before any code request.
     */
    private String mobile;
    private ClearEditText smsCodeInput;
    private TextView getCodeButton;
    private ClearEditText newPasswordInput;
    private ImageView visibleToggle;
    private ClearEditText idCardInput;
    private AccountContract accountApi;
    private CommonService2 remoteApi;
    /**
     * Replaced each time a code is sent; cancelled and nulled in onDestroy.
     */
    private SmsCodeTimer codeTimer;

    /**
     * Shared by every validation failure in submit: the message is toasted and focus moves to the
     * field that failed, so the user lands on it.
     */
    private void showErrorAndFocus(EditText input, String errorMessage) {
        showToast(errorMessage);
        input.requestFocus();
    }

    /**
     * Shows the request dialog, then asks CommonService2 to send a code to the stored mobile with
     * the fixed value 8; the reply comes back in onMessage.
     */
    private void requestSmsCode() {
        showMessage(R.string.base_dialog_text_request);
        remoteApi.sendVerifyCode(mobile, 8);
    }

    /**
     * Loads the current user's mobile, shows it masked with maskString(mobile, 2), and builds the
     * get-code countdown from the stored key without calling start().
     */
    void gotoLogin() {
        mobile = UserContext.getUser().getMobile();
        mobileText.setText(AppUiHelper.maskString(mobile, 2));

        codeTimer = CountdownHelper.startCountdown(getCodeButton, "sms_modify_withdrawal_password");
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // On retcode 200 the save-success toast shows, the countdown key is cleared with
        // resetDeadline, and the activity finishes; any other retcode only toasts the server's
        // message.
        if (msg.what == 536870927) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToast(R.string.set_cash_pass_save_success);
                CountdownHelper.resetDeadline("sms_modify_withdrawal_password");
                activity.finish();
            }
        } else if (msg.what == 536870928) {
            // Failure code for the previous branch: only a generic server error toast, the screen
            // stays open.
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 268435564) {
            // On 200 the deadline is saved before the timer is rebuilt from the same key and
            // started, then a hint naming the mobile is toasted.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                CountdownHelper.saveDeadline("sms_modify_withdrawal_password");
                codeTimer = CountdownHelper.startCountdown(getCodeButton, "sms_modify_withdrawal_password");
                codeTimer.start();

                showToast(AppUiHelper.formatDynamicCodeHint(activity, mobile));
            }
        } else if (msg.what == 268435565) {
            showToast(R.string.base_server_error_tip);
        }
    }

    /**
     * Binds widgets and click listeners. The password field starts masked, and its tag holds
     * Boolean true to record that state for the eye toggle in onClick.
     */
    void initViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.set_cash_pass_title);
        mobileText = (TextView) rootView.findViewById(R.id.tv_set_cash_pass_mobile);

        smsCodeInput = (ClearEditText) rootView.findViewById(R.id.tv_set_cash_pass_modify_sms_code);
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_set_cash_pass_modify_get_code);
        getCodeButton.setOnClickListener(this);

        newPasswordInput = (ClearEditText) rootView.findViewById(R.id.et_set_cash_pass_new_quondam);
        newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The tag must already be a Boolean before the toggle is tapped, because onClick unboxes
        // it with a cast.
        newPasswordInput.setTag(true);
        visibleToggle = (ImageView) rootView.findViewById(R.id.et_set_cash_pass_new_password_visible);
        visibleToggle.setOnClickListener(this);

        idCardInput = (ClearEditText) rootView.findViewById(R.id.set_cash_pass_id_card);

        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
    }

    /**
     * Validates in order SMS code, password, ID card, stopping at the first failure. For example
     * "12345" is not blank but shorter than 6, so the six-digit tip shows and nothing is sent.
     * Only when all pass does the submit dialog show and resetCashPassword run.
     */
    void submit() {
        String smsCode = smsCodeInput.getText().toString().trim();

        if (TextUtils2.isBlank(smsCode)) {
            showErrorAndFocus(smsCodeInput, getString(R.string.set_cash_pass_sms_code_error));
        } else if (smsCode.length() < 6) {
            showErrorAndFocus(smsCodeInput, getString(R.string.login_code_limit_six_number_tip));
        } else {
            // Trimmed, so leading and trailing spaces never reach the request.
            String drawingsPassword = newPasswordInput.getText().toString().trim();
            if (TextUtils2.isBlank(drawingsPassword)) {
                showErrorAndFocus(newPasswordInput, getString(R.string.set_cash_pass_drawings_password_error));
            } else {
                String idCard = idCardInput.getText().toString().trim();
                if (TextUtils2.isBlank(idCard)) {
                    showErrorAndFocus(idCardInput, getString(R.string.set_cash_pass_id_card_error));
                } else {
                    showMessage(R.string.base_dialog_text_submit);
                    accountApi.resetCashPassword(drawingsPassword, smsCode, idCard);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    protected void initView() {
        super.initView();
        // Both services must be set here before any click can reach requestSmsCode or submit.
        accountApi = ServiceRegistry.getService(AccountContract.class);
        remoteApi = ServiceRegistry.getService(CommonService2.class);
    }

    @Override
    public void onClick(View view) {
        // Each branch performs its action first and then records a click event with trackClick.
        switch (view.getId()) {
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00173");
                break;

            case R.id.tv_set_cash_pass_modify_get_code:
                // Without READ_SMS, it asks for the permission with request code 3 and leaves the
                // code request to onRequestPermissionsResult. With the permission, it sends at
                // once and calls PermissionHelper.startDeviceService(activity, 1).
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_SMS}, 3);
                } else {
                    requestSmsCode();
                    PermissionHelper.startDeviceService(activity, 1);
                }
                trackClick("AE00174");
                break;

            case R.id.et_set_cash_pass_new_password_visible:
                // A tag of true means masked: switch to plain text and select the eye icon. A tag
                // of false reverses all three steps.
                if ((Boolean) newPasswordInput.getTag()) {
                    newPasswordInput.setTag(false);
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    visibleToggle.setSelected(true);
                } else {
                    newPasswordInput.setTag(true);
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    visibleToggle.setSelected(false);
                }
                // 切换后将EditText光标置于末尾
                AppUiHelper.moveCursorToEnd(newPasswordInput);
                trackClick("AE00175");
                break;

            case R.id.tv_save:
                submit();
                trackClick("AE00176");
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews and gotoLogin run only on the first inflation; gotoLogin needs mobileText and
        // getCodeButton, so it must follow initViews.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_modify_drawings_password, null);

            initViews();
            gotoLogin();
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
        super.onDestroy();
        // Stops a running countdown so it no longer updates the button after destruction.
        if (null != codeTimer) {
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Android delivers empty result arrays when the permission request is interrupted; nothing
        // is done then.
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == 3) {
            // Check if the only required permission has been granted
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // A denial still sends the code. When the system will no longer prompt, a
                // permission dialog is shown first and the send runs from its onDone.
                // startDeviceService is called only on the granted path.
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    AppUiHelper.showSmsPermissionDialog(activity, new OnDoneListener() {
                        @Override
                        public void onDone() {
                            requestSmsCode();
                        }
                    });
                } else {
                    requestSmsCode();
                }
            } else {
                requestSmsCode();
                PermissionHelper.startDeviceService(activity, 1);
            }
        }
    }
}
