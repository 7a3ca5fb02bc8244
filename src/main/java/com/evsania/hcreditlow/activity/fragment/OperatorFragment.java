/*
 * Collects the carrier service password and an SMS code to verify the logged-in user's mobile
 * carrier account, then returns the outcome to the host activity. onCreateView inflates the layout
 * once. gotoLogin wires views and listeners, and initData fills in the masked mobile number, the
 * hotline text and the agreement text. The get-code button checks READ_SMS before smsService sends
 * a code, and submit validates input before calling operatorService.verifyThirdAccount. Both
 * replies arrive in onMessage: a good send reply starts the countdown, and a good verify reply
 * sets success and finishes with a result intent carrying isSuccess.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.OnDoneListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;
import com.evsania.hcreditlow.utils.SmsCodeTimer;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.ClearEditText;

public class OperatorFragment extends BasicFragment implements
        View.OnClickListener {
    private Activity activity;
    private View rootView;
    private HomeView operatorService;
    private CommonService2 smsService;
    private ClearEditText mobileEdit;
    private ClearEditText passwordEdit;
    private ClearEditText codeEdit;
    private TextView getCodeView;
    private TextView serviceTelView;
    private ImageView passwordVisibilityView;
    private TextView agreementView;
    private SmsCodeTimer countDown;
    /**
     * Read from the launching intent's "authstatus" extra (default 0), then set to 1 by submit
     * just before it is passed to verifyThirdAccount.
     */
    private int authStatus;
    /**
     * Stays false until a verify reply with retcode 200 arrives, so leaving by back or the header
     * button returns isSuccess false.
     */
    private boolean success;

    /**
     * Binds views and click listeners; it must run after rootView is inflated and before initData,
     * which writes into mobileEdit, serviceTelView and agreementView.
     */
    void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText(R.string.operator_title);
        mobileEdit = (ClearEditText) rootView.findViewById(R.id.et_operator_mobile);
        mobileEdit.setEnabled(false);
        passwordEdit = (ClearEditText) rootView.findViewById(R.id.et_operator_password);
        codeEdit = (ClearEditText) rootView.findViewById(R.id.et_operator_code);
        getCodeView = (TextView) rootView.findViewById(R.id.tv_operator_get_code);
        getCodeView.setOnClickListener(this);
        passwordVisibilityView = (ImageView) rootView.findViewById(R.id.iv_operator_password_visibility);
        passwordVisibilityView.setOnClickListener(this);
        // The tag records whether the password is shown; onClick casts it to boolean, so it has to
        // be set before the first toggle tap.
        passwordVisibilityView.setTag(false);
        rootView.findViewById(R.id.tv_operator_forget_service).setOnClickListener(this);
        serviceTelView = (TextView) rootView.findViewById(R.id.tv_operator_service_tel);
        serviceTelView.setOnClickListener(this);
        // Builds the timer for the get-code button under the same key that onMessage saves and
        // resets, and keeps it in countDown so onDestroy can cancel it.
        countDown = CountdownHelper.startCountdown(getCodeView, "sms_operator_password");
        agreementView = (TextView) rootView.findViewById(R.id.tv_operator_agreement);
        agreementView.setOnClickListener(this);

        rootView.findViewById(R.id.tv_operator_submit).setOnClickListener(this);
    }

    /**
     * Two pairs of codes are handled. The first pair is treated as the SMS-send reply and its
     * failure, where success starts the countdown. The second pair is treated as the verify reply
     * and its failure, where success finishes the screen.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 268435462) {
            DynaCommonResult dcr = (DynaCommonResult) msg.obj;
            if (200 != dcr.retcode) {
                showToast(dcr.msg);
            } else {
                // The deadline is saved first, then a fresh timer is built for the same key and
                // started, replacing the one created in gotoLogin.
                CountdownHelper.saveDeadline("sms_operator_password");
                countDown = CountdownHelper.startCountdown(getCodeView, "sms_operator_password");
                countDown.start();
                showToast(AppUiHelper.formatDynamicCodeHint(activity, UserContext.getUser().getMobile()));
            }

        } else if (msg.what == 268435463) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 1610612747) {
            DynaCommonResult dcr = (DynaCommonResult) msg.obj;
            if (200 != dcr.retcode) {
                showToast(dcr.msg);
            } else {
                // Must be set before finishWithResult, which reads it into the result intent.
                success = true;
                CountdownHelper.resetDeadline("sms_operator_password");
                finishWithResult();
            }
        } else if (msg.what == 1610612748) {
            showToast(R.string.base_server_error_tip);
        }
    }

    /**
     * Takes the mobile number from UserContext and masks it with AppUiHelper.maskString(..., 2)
     * for display only; the unmasked number is what requests send.
     */
    void initData() {
        Intent intent = activity.getIntent();
        authStatus = intent.getIntExtra("authstatus", 0);
        String mobile = AppUiHelper.maskString(UserContext.getUser().getMobile(), 2);
        mobileEdit.setText(mobile);
        // The hotline text is HTML so Html.fromHtml can colour the carrier code returned by
        // getCarriercode.
        String serviceTelText = "或拨打运营商服务热线 <font color='#507daf'>" + UserContext.getUser().getCarriercode() + "</font> 找回";
        serviceTelView.setText(Html.fromHtml(serviceTelText));
        String agreementName = getString(R.string.operator_agreement);
        // The agreement name is wrapped in a font tag and substituted into the tips format string,
        // then rendered as HTML.
        String agreementTips = String.format(getString(R.string.operator_agreement_tips), "<font color='#507daf'>" + agreementName + "</font>");
        agreementView.setText(Html.fromHtml(agreementTips));
    }

    /**
     * Checks run in order: the password must not be blank, the code must not be blank, and the
     * trimmed code must have at least 6 characters. The first failure toasts, focuses that field
     * and returns. For example, "12345" is rejected and "123456" passes. On success it shows the
     * submitting dialog and sends the unmasked mobile, authStatus 1, the constant 2, the password
     * and the code; the reply comes back through onMessage.
     */
    void submit() {
        String pwd = passwordEdit.getText().toString().trim();
        if (TextUtils2.isBlank(pwd)) {
            showErrorFocus(passwordEdit, "请输入服务密码");
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (TextUtils2.isBlank(code)) {
            showErrorFocus(codeEdit, "请输入手机短信验证码");
            return;
        }

        if (code.length() < 6) {
            showErrorFocus(codeEdit, getString(R.string.login_code_limit_six_number_tip));
            return;
        }

        showMessage(R.string.base_dialog_text_submit);
        authStatus = 1;
        operatorService.verifyThirdAccount(UserContext.getUser().getMobile(),authStatus, 2, pwd, code);
    }

    private void showErrorFocus(EditText editText, String msg) {
        showToast(msg);
        editText.requestFocus();
    }

    /**
     * Hides the keyboard, then always sets RESULT_OK; the caller tells success from cancel only by
     * the isSuccess extra.
     */
    void finishWithResult() {
        NetworkUtils.hideKeyboard(activity);
        Intent data = new Intent();
        data.putExtra("isSuccess", success);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Routed through finishWithResult so the caller gets a result intent even when the user backs
     * out.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so it stops ticking once the fragment is gone; countDown can be null
        // only if the view was never built.
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Both services must be in place before any click or onCreateView step sends a request.
        operatorService = ServiceRegistry.getService(HomeView.class);
        smsService = ServiceRegistry.getService(CommonService2.class);
    }

    /**
     * Shows an information dialog with left-aligned text and a single OK button that only
     * dismisses it.
     */
    void showModifyDialog() {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setTitle(getString(R.string.operator_modify_dialog_title));
        dialog.setMessage(getString(R.string.operator_modify_dialog_content));
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00179");
                break;
            case R.id.tv_operator_submit:
                submit();
                trackClick("AE00182");
                break;
            case R.id.iv_operator_password_visibility:
                // Toggles between HideReturnsTransformationMethod (plain text) and
                // PasswordTransformationMethod (masked). The cursor is kept at the end, and the
                // selected state and tag are flipped together.
                boolean visible = (boolean) passwordVisibilityView.getTag();
                if (!visible) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordEdit);
                    passwordVisibilityView.setSelected(true);
                    passwordVisibilityView.setTag(true);
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordEdit);
                    passwordVisibilityView.setSelected(false);
                    passwordVisibilityView.setTag(false);
                }
                trackClick("AE00181");
                break;
            case R.id.tv_operator_get_code:
                // Without READ_SMS, the permission is requested with request code 3, and the code
                // is sent later from onRequestPermissionsResult. With it, the code is sent at once
                // and the device service is started with 1.
                int permissionCheck = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_SMS);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_SMS}, 3);
                } else {
                    requestSmsCode();
                    PermissionHelper.startDeviceService(activity, 1);
                }
                trackClick("AE00180");
                break;
            case R.id.tv_operator_agreement:
                Intent intent = new Intent(activity, WebActivity.class);
                // The agreement page URL comes from the config key "secrecy_agreement_url" and is
                // shown in WebActivity.
                intent.putExtra("url", ConfigManager.getValue("secrecy_agreement_url"));
                intent.putExtra("title", getString(R.string.operator_agreement_tittle));
                startActivity(intent);
                trackClick("AE00184");
                break;
            case R.id.tv_operator_forget_service:
                showModifyDialog();
                trackClick("AE00183");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and cached. On later calls the cached view is detached from its
        // old parent, because Android throws if a view that already has a parent is added to
        // another container.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_operator, null);
            gotoLogin();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Sends the unmasked mobile with the constant 10; the result returns through onMessage.
     */
    private void requestSmsCode() {
        String mobile = UserContext.getUser().getMobile();
        showMessage(R.string.base_dialog_text_request);
        smsService.sendVerifyCode(mobile, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) return;
        if (requestCode == 3) {
            // Every branch ends up requesting the code. When permission is permanently denied,
            // this happens only after the permission dialog reports done. When it is denied this
            // once, the code is still requested but the device service is not started. When it is
            // granted, the code is sent and the device service is started.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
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
