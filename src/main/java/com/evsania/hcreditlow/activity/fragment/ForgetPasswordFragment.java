/*
 * Resets the login password using a phone number, an SMS code and, when required, an ID card
 * number. It runs in two modes chosen by UserContext.isLoggedIn(): a logged-in user's stored
 * mobile is used and shown masked, and otherwise the typed mobile is used. onCreateView builds the
 * views through gotoLogin and then loadArguments. Clicks lead to requestSmsCode or submitReset,
 * which validate input, show a loading message and call a service; the replies come back through
 * onMessage. Fields carry the ID-card requirement, the countdown timer and a recorded mobile
 * conflict from those replies to later submits, and on success LoginActivity is opened.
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
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.OnDoneListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;
import com.evsania.hcreditlow.utils.SmsCodeTimer;
import com.evsania.hcreditlow.view.ClearEditText;

public class ForgetPasswordFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private AccountContract passwordService;
    private CommonService2 smsService;
    private ClearEditText mobileEditText;
    private ClearEditText codeEditText;
    private ClearEditText passwordEditText;
    private TextView getCodeView;
    private ClearEditText idCardEditText;
    private ImageView passwordVisibilityIcon;
    /**
     * 2 means the password is masked and 1 means it is shown as plain text. onClick flips between
     * the two, and the starting value 2 matches the PasswordTransformationMethod set in gotoLogin.
     */
    private int passwordVisibleMode = 2;
    /**
     * Set by showIdCardInput from each successful code reply, so submitReset requires the ID card
     * only while the latest reply asks for it.
     */
    private int needIdCard = 0;

    private String from;
    /**
     * Holds the unmasked mobile of the logged-in user, because mobileEditText only shows a masked
     * copy. requestSmsCode, submitReset and the reply handlers read this field instead of the text
     * field.
     */
    private String loginMobile;
    /**
     * Set in loadArguments, replaced on each successful code reply in onMessage, and cancelled in
     * onDestroy.
     */
    private SmsCodeTimer countDownTimer;
    /**
     * conflictMobile, mobileConflict and conflictMessage record a reply with retcode 1100001.
     * submitReset then refuses that same mobile and repeats the saved message, until a later
     * retcode-200 reply in the same onMessage branch sets mobileConflict back to false.
     */
    private String conflictMobile;
    private boolean mobileConflict = false;
    private String conflictMessage = "";

    /**
     * Binds the views and click listeners and picks the title. For a logged-in user the title
     * depends on getPasswordflag(), and 0 gets the set-password title; a logged-out user gets the
     * forgot-password title. It must run before loadArguments, which uses getCodeView and
     * mobileEditText.
     */
    private void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        if (UserContext.isLoggedIn()) {
            if (UserContext.getUser().getPasswordflag() == 0) {
                headerTitle.setText(R.string.safe_fragment_set_login_pass);
            } else {
                headerTitle.setText(R.string.forget_pass_fragment_login_title);
            }
        } else {
            headerTitle.setText(R.string.reset_pwd_forget_pass);
        }

        mobileEditText = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_mobile);
        codeEditText = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_code);
        passwordEditText = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_password);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisibilityIcon = (ImageView) rootView.findViewById(R.id.iv_reset_fragment_password_visibility);
        passwordVisibilityIcon.setOnClickListener(this);
        rootView.findViewById(R.id.tv_reset_fragment_btn).setOnClickListener(this);
        getCodeView = (TextView) rootView.findViewById(R.id.tv_reset_fragment_get_code);
        getCodeView.setOnClickListener(this);

        // The ID-card panel starts hidden for logged-out users. For logged-in users it is shown
        // unless home_status is one of the listed values.
        idCardEditText = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_idcard_number);
        if(!UserContext.isLoggedIn()){
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
        }else{
            switch (ConfigManager.getInt("home_status")) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 41:
                    rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
                    break;
            default:
                rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
                break;
            }
        }
        // The flag saved by showIdCardInput is applied after the rules above, so its value settles
        // the panel's visibility when the view is built.
        Boolean showIdCard= ConfigStore.getInstance().getBoolean("IS_SHOW_ID_CARD_INPUT");
        if (showIdCard){
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message as a toast and moves focus to the field at fault.
     */
    private void showError(EditText editText, String string) {
        showToast(string);
        editText.requestFocus();
    }

    //是否显示身份证
    private void showIdCardInput(DynaCommonResult result) {
        // needIdcard defaults to 0 when the reply lacks it. Only exactly 1 turns the requirement
        // on, stores the flag in ConfigStore for the next gotoLogin and shows the panel. Any other
        // value clears the field, removes the flag and hides the panel.
        int needIdcard= result.data.getInt("needIdcard",0);
        if (needIdcard ==1){
            needIdCard=needIdcard;
            ConfigStore.getInstance().put("IS_SHOW_ID_CARD_INPUT",Boolean.valueOf(true));
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
        }else{
            needIdCard=0;
            ConfigStore.getInstance().remove("IS_SHOW_ID_CARD_INPUT");
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
        }
    }

    /**
     * The countdown key depends on login state, so the modify and find flows keep separate
     * deadlines. onMessage uses the same key choice when saving and resetting them.
     */
    private void loadArguments() {
        from = activity.getIntent().getStringExtra("from");
        if (UserContext.isLoggedIn()) {
            countDownTimer = CountdownHelper.startCountdown(getCodeView, "sms_modify_password");
        } else {
            countDownTimer = CountdownHelper.startCountdown(getCodeView, "sms_find_password");
        }

        // A logged-in user cannot edit the mobile: the field shows maskString(mobile, 2) with no
        // clear icon and is disabled, and focus goes straight to the code field.
        if (UserContext.isLoggedIn()) {
            String mobile = UserContext.getUser().getMobile();
            mobileEditText.setText(AppUiHelper.maskString(mobile, 2));
            mobileEditText.setClearIconVisible(false);
            mobileEditText.setEnabled(false);
            loginMobile = UserContext.getUser().getMobile();
            codeEditText.requestFocus();
        }
    }

    /**
     * Checks the mobile, the conflict, the code, the password and the ID card in that order, and
     * stops at the first failure with a message. Only when every check passes does it show the
     * submitting dialog and call the service, whose reply arrives in onMessage.
     */
    private void submitReset() {
        String mobile = "";
        if(UserContext.isLoggedIn()){
            mobile = loginMobile;
        }else{
            mobile = mobileEditText.getText().toString().trim();
        }

        if (!TextUtils2.isMobileNumber(mobile)) {
            showError(mobileEditText, getString(R.string.register_activity_mobile_error));
            return;
        }

        // mobile.equals(conflictMobile) is false while conflictMobile is still null, so this only
        // blocks after a 1100001 reply for this exact number.
        if (mobile.equals(conflictMobile) && mobileConflict) {
            showToast(conflictMessage);
            return;
        }

        String code = codeEditText.getText().toString().trim();
        if (TextUtils2.isBlank(code)) {
            showError(codeEditText, getString(R.string.modify_activity_code_hint));
            return;
        }

        // Codes shorter than 6 characters stop here: "12345" is rejected, while "123456" goes on
        // to the server.
        if(code.length()<6){
            showError(codeEditText,getString(R.string.login_code_limit_six_number_tip));
            return;
        }

        final String password = passwordEditText.getText().toString().trim();
        if (!TextUtils2.isValidPassword(password)) {
            showError(passwordEditText, getString(R.string.register_activity_password_hint));
            return;
        }
        String idCard="";
        // The ID card is required if the latest code reply asked for it or the panel is visible
        // for another reason, such as the home_status rule in gotoLogin. Otherwise idCard stays
        // empty and is sent that way.
        if (needIdCard == 1 || rootView.findViewById(R.id.ll_reset_fragment_idcard).getVisibility() == View.VISIBLE) {
            idCard = idCardEditText.getText().toString().trim();
            if (TextUtils2.isBlank(idCard)) {
                showError(idCardEditText, getString(R.string.reset_pwd_idcard_number_hint));
                return;
            }
        }

        showMessage(R.string.base_dialog_text_submit);
        // Logged-in users go through resetLoginPassword; logged-out users go through
        // submitRegistration, which also receives needIdCard.
        if(UserContext.isLoggedIn()) {
            passwordService.resetLoginPassword(mobile, password, code,idCard);
        } else{
            passwordService.submitRegistration(mobile, password, code,needIdCard,idCard);
        }
    }

    /**
     * Reads the mobile from the same source as submitReset, validates it and asks smsService for a
     * code, passing 4 when logged in and 3 otherwise. The countdown is not started here, only
     * after a successful reply in onMessage.
     */
    private void requestSmsCode() {
        String mobile = "";
        if(UserContext.isLoggedIn()){
            mobile = loginMobile;
        }else{
            mobile = mobileEditText.getText().toString().trim();
        }
        if (!TextUtils2.isMobileNumber(mobile)) {
            showError(mobileEditText, getString(R.string.register_activity_mobile_error));
            return;
        }

        showMessage(R.string.base_dialog_text_request);
        if (UserContext.isLoggedIn()) {
            smsService.sendVerifyCode(mobile, 4);
        } else {
            smsService.sendVerifyCode(mobile, 3);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Every message first dismisses the loading dialog shown by requestSmsCode or submitReset,
        // and is then routed by msg.what.
        super.onMessage(msg);
        dismissLoading();
        if (msg.what == 268435462) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // A non-200 reply shows the server text. Retcode 1100001 also records the conflict for
            // the mobile in use, which submitReset checks later.
            if (200 != result.retcode) {
                final String errMsg = result.msg;
                showToast(errMsg);

                if (result.retcode == 1100001) {
                    conflictMessage = errMsg;
                    mobileConflict = true;
                    conflictMobile = UserContext.isLoggedIn() ? loginMobile : mobileEditText.getText().toString().trim();
                }
            } else {
                // On success the deadline is saved under the same key loadArguments used, and a
                // fresh timer is built on that key and started. The ID-card panel is then updated
                // from this reply, and a hint naming the unmasked mobile is shown.
                mobileConflict = false;
                if (UserContext.isLoggedIn()) {
                    CountdownHelper.saveDeadline("sms_modify_password");
                } else {
                    CountdownHelper.saveDeadline("sms_find_password");
                }
                countDownTimer = CountdownHelper.startCountdown(getCodeView, UserContext.isLoggedIn() ? "sms_modify_password" : "sms_find_password");
                countDownTimer.start();
                showIdCardInput(result);
                String mobile="";
                if(UserContext.isLoggedIn()){
                    mobile = loginMobile;
                }else{
                    mobile = mobileEditText.getText().toString().trim();
                }

                String message = AppUiHelper.formatDynamicCodeHint(activity, mobile);
                showToast(message);
            }
        } else if (msg.what == 268435463) {
            // This code and the two like it below only show the generic server error toast;
            // conflict and countdown state stay unchanged.
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 536870915) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // On success the user is logged out and the modify-password countdown is cleared.
            // loginMobile and remember_login_type 1 are then stored before LoginActivity opens
            // with from=2 in its bundle.
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToast(R.string.reset_pwd_success);
                UserContext.logout();
                CountdownHelper.resetDeadline("sms_modify_password");
                ConfigManager.put("login_mobile", (Object) loginMobile);
                Bundle bundle = new Bundle();
                bundle.putInt("from", 2);
                ConfigManager.put("remember_login_type", Integer.valueOf(1));
                AppUiHelper.sendHomeUpdateBroadcast(activity, 2);
                AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, bundle, true);
            }
        } else if (msg.what == 536870916) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 536870917) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // Retcode 1100001 gets a local string here instead of the server text. Success clears
            // the find-password countdown and stores the typed mobile as login_mobile.
            if (200 != result.retcode) {
                if(result.retcode == 1100001){
                    showToast(R.string.code_1100001);
                }else{
                    showToast(result.msg);
                }
            } else {
                showToast(R.string.reset_pwd_find_success);
                ConfigManager.put("remember_login_type", Integer.valueOf(1));
                CountdownHelper.resetDeadline("sms_find_password");
                ConfigManager.put("login_mobile", (Object) mobileEditText.getText().toString().trim());
                AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, null, true);
            }
        } else if (msg.what == 536870918) {
            showToast(R.string.base_server_error_tip);
        }
    }

    @Override
    public void onBackPressed() {
        // When the "from" extra equals LoginActivity's class name, going back starts
        // LoginActivity; otherwise it only finishes the host activity. The header back button also
        // comes through here.
        if (LoginActivity.class.getName().equals(from)) {
            AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, null, true);
        } else {
            activity.finish();
        }
    }

    @Override
    protected void initView() {
        smsService = ServiceRegistry.getService(CommonService2.class);
        passwordService = ServiceRegistry.getService(AccountContract.class);
    }

    @Override
    public void onClick(View v) {
        // Each case acts first and then logs its own click id.
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                trackClick("AE00030");
                break;
            // Without READ_SMS granted, it requests the permission with request code 3, and
            // onRequestPermissionsResult then sends the code whatever the answer. With it granted,
            // the code is sent at once and the device service is started with argument 1.
            case R.id.tv_reset_fragment_get_code:
                //check sms permission
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.READ_SMS }, 3);
                } else {
                    requestSmsCode();
                    //start device service
                    PermissionHelper.startDeviceService(activity, 1);
                }
                trackClick("AE00031");
                break;
            case R.id.iv_reset_fragment_password_visibility:
                // Switching the transformation method redraws the text, and moveCursorToEnd keeps
                // the caret after the last character in both directions.
                if (passwordVisibleMode == 2) {
                    passwordVisibleMode = 1;
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordEditText);
                    passwordVisibilityIcon.setSelected(true);
                } else {
                    passwordVisibleMode = 2;
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordEditText);
                    passwordVisibilityIcon.setSelected(false);
                }
                trackClick("AE00032");
                break;
            case R.id.tv_reset_fragment_btn:
                submitReset();
                trackClick("AE00033");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once. Later calls reuse it after detaching it from
        // its old parent, since Android refuses to add a view that already has a parent. Inflating
        // through activity.getLayoutInflater() with a null root ignores the passed inflater and
        // container.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_forget_password, null);
            gotoLogin();
            loadArguments();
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
        // countDownTimer is only set once onCreateView has run loadArguments, hence the null
        // check.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array means the request was interrupted and carries no answer, so
        // nothing is sent.
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case 3:
                // Every path sends the SMS code. A permanent denial first shows a dialog and sends
                // the code from its onDone, a plain denial sends it directly, and only a grant
                // also starts the device service.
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
                    //start device service
                    PermissionHelper.startDeviceService(activity, 1);
                }
                break;
        }
    }
}
