/*
 * Registers an account from a mobile number, a password and an SMS code, reporting a tracking
 * event for most button taps. Requests go to two services looked up in initView, and their replies
 * are handled in onMessage by their what-codes. The code flow is a chain: the get-code button
 * validates the number and asks for a voice code. A success for 268435480 opens the image-code
 * dialog, and submitting it calls requestSmsCode. A success for 536870937 closes the dialog and
 * asks for READ_SMS before sendSmsCode, with onRequestPermissionsResult resuming that same step. A
 * countdown keyed "sms_register" drives the get-code view and is cancelled in onDestroy.
 */
package com.evsania.hcreditlow.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.reyun.sdk.TrackingIO;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.OnDoneListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.service.DeviceService;
import com.evsania.hcreditlow.utils.CountdownHelper;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.utils.SmsCodeTimer;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.view.ClearEditText;
import com.evsania.hcreditlow.view.ImageCodeDialog;

/**
 * 手机注册Activity
 */
public class RegisterActivity extends BasicActivity implements View.OnClickListener {

    private ClearEditText mobileInput, codeInput, passwordInput;
    private ImageView passwordToggle;//注册密码明(暗)文切换符号
    private TextView getCodeView;//获取验证码
    private CommonService2 smsPresenter;
    private AccountContract registerPresenter;
    /*短信验证码倒计时*/
    private SmsCodeTimer countDownTimer;
    private ImageCodeDialog imageCodeDialog;//图片验证码
    private int passwordVisibility = 2;//密码可见性（2：文本密码不可见,1：文本密码可见）
    private String mobileNumber;//注册输入框中的手机号
    /**
     * Read from the "from" extra: 1 sets the home-login flag after registering, and 4 makes
     * navigateAfterRegister only finish instead of opening MainActivity.
     */
    private int fromType;//跳转到注册界面的来源页面
    /**
     * Read from the "jumpFrom" extra: 7 sets the limit-login flag and 6 sets the get-money-login
     * flag after registering.
     */
    private int jumpFrom;

    @Override
    protected void initView() {
        // Both service fields must be set here before any click or message handler uses them.
        smsPresenter = ServiceRegistry.getService(CommonService2.class);
        registerPresenter = ServiceRegistry.getService(AccountContract.class);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // The keyboard is hidden before finishing, so it is not left open over the
                // previous screen.
                NetworkUtils.hideKeyboard(this);
                finish();
                reportEvent("AE00024");
                break;
            case R.id.iv_register_password_visibility://密码可见性
                // Going from 2 to 1 shows the password as plain text, and the toggle icon is
                // selected while the text is plain. The cursor is moved to the end after each swap
                // of the transformation method.
                if (passwordVisibility == 2) {
                    passwordVisibility = 1;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(true);
                } else {
                    passwordVisibility = 2;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(false);
                }
                reportEvent("AE00025");
                break;
            case R.id.tv_register_get_code://获取验证码
                // Despite its name, goLogin validates the number and requests a voice code; it
                // does not log in.
                goLogin();
                reportEvent("AE00026");
                break;
            case R.id.tv_register_register://注册
                submitRegister();
                reportEvent("AE00027");
                break;
            case R.id.tv_register_go_login://去登陆
                AppUiHelper.startActivityWithBundle(this, LoginActivity.class, null, false);
                reportEvent("AE00028");
                break;
            case R.id.tv_register_agreement://查看注册协议
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_register_agreement_title));
                bundle.putString("url", ConfigManager.get("register_agreement_url"));
                AppUiHelper.startActivityWithBundle(this, WebActivity.class, bundle, false);
                reportEvent("AE00029");
                break;
            case R.id.iv_dialog_image_code://图片验证码dialog 刷新图片
                // The signature is rebuilt from the current input, whereas showImageCodeDialog
                // signs the mobileNumber saved in goLogin.
                String mobile = mobileInput.getText().toString().trim();
                imageCodeDialog.loadImage(AppUiHelper.createSignature(mobile));
                break;
            case R.id.tv_dialog_image_code_cancel://图片验证码dialog 取消
                imageCodeDialog.dismiss();
                break;
            case R.id.tv_dialog_image_code_submit://图片验证码dialog 提交
                submitImageCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initViews must run first, because initFromIntent passes getCodeView to the countdown
        // helper.
        initViews();//初始化view
        initFromIntent(getIntent());//初始化从哪调到注册界面的参数
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initFromIntent(Intent intent) {
        if (intent != null) {
            // Both extras default to 3 when missing; if the intent itself is null, both fields
            // stay 0.
            fromType = intent.getIntExtra("from", 3);
            jumpFrom = intent.getIntExtra("jumpFrom", 3);
        }
        // The key "sms_register" must match the key that onMessage saves and resets, so the
        // countdown reflects the last successful code request.
        countDownTimer = CountdownHelper.startCountdown(getCodeView, "sms_register");

        //图片验证码dialog
        imageCodeDialog = new ImageCodeDialog(this);
        // The dialog's cancel and submit buttons and its image all report back to onClick, which
        // handles them in its three dialog cases.
        imageCodeDialog.setCancelButton(null, this);
        imageCodeDialog.setSubmitButton(null, this);
        imageCodeDialog.setImageClickListener(this);
    }

    void goLogin() {
        mobileNumber = mobileInput.getText().toString().trim();
        // An invalid number shows the error, focuses the field and returns without sending any
        // request.
        if (!TextUtils2.isMobileNumber(mobileNumber)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        NetworkUtils.hideKeyboard(this);
        //调用语音验证码
        smsPresenter.sendVoiceCode(mobileNumber, 1);
    }

    /**
     * 展示图片验证码弹窗
     */
    private void showImageCodeDialog() {
        // The previous entry is cleared before a new image is loaded, so an old answer is not
        // submitted against a new picture.
        imageCodeDialog.clearCode();
        String mTel = mobileNumber;
        String signature = AppUiHelper.createSignature(mTel);
        imageCodeDialog.loadImage(signature);//加载图片验证码
        imageCodeDialog.focusInput();//请求焦点
        imageCodeDialog.show();//显示图片验证码
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // no permissions granted.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // Code 3 matches the READ_SMS request made in onMessage. The SMS code is sent in every
            // branch. When the denial is permanent, a guidance dialog comes first and the code is
            // sent from its onDone. startDeviceService runs only when the permission is granted.
            case 3: {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //是否勾选“不再提醒”,如勾选,弹出引导框
                    if (PermissionHelper.isPermanentlyDenied(this, permissions[0])) {
                        AppUiHelper.showSmsPermissionDialog(RegisterActivity.this, new OnDoneListener() {
                            @Override
                            public void onDone() {
                                sendSmsCode();
                            }
                        });

                    } else {
                        sendSmsCode();
                    }
                } else {
                    sendSmsCode();
                    PermissionHelper.startDeviceService(this, 1);
                }
                break;
            }
        }
    }

    void submitImageCode() {
        String code = imageCodeDialog.getCode();
        // A blank image code shows a hint and sends nothing.
        if (TextUtils2.isBlank(code)) {
            showToast(R.string.img_dynamic_code_hint);
            return;
        }
        String mTel = mobileInput.getText().toString().trim();
        showToast2(R.string.base_dialog_text_request);
        // Uses the number currently in the input, which may differ from the mobileNumber saved in
        // goLogin.
        registerPresenter.requestSmsCode(mTel, code);
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // The number is validated again because the input may have been edited since the image
        // code was sent.
        String mTel = mobileInput.getText().toString().trim();
        if (!TextUtils2.isMobileNumber(mTel)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        smsPresenter.sendVerifyCode(mTel, 1);
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // On success the deadline for "sms_register" is saved, and any running timer is replaced
        // by a fresh one bound to getCodeView and started. A hint that includes the phone number
        // is then shown.
        if (msg.what == 268435562) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                CountdownHelper.saveDeadline("sms_register");
                // The old timer is cancelled first so that two countdowns never update the same
                // view.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = CountdownHelper.startCountdown(getCodeView, "sms_register");
                countDownTimer.start();
                String phone = mobileInput.getText().toString().trim();
                String text = AppUiHelper.formatDynamicCodeHint(this, phone);
                showToast(text);
            }
        } else if (msg.what == 268435563) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 536870921) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToast(R.string.register_activity_register_success);
                CountdownHelper.resetDeadline("sms_register");
                // 保存用户信息
                HomeDataParser.saveUserInfo(result);
                //记录注册成功
                ConfigManager.put("key_register_success", true);
                //是从主页跳转的注册界面，注册成功后登录
                if (fromType == 1) {
                    ConfigStore.getInstance().put("IS_HOME_LOGIN", true);
                }
                if (jumpFrom == 7) {
                    ConfigStore.getInstance().put("IS_LIMIT_LOGIN", true);

                } else if (jumpFrom == 6) {
                    ConfigStore.getInstance().put("IS_GET_MONEY_LOGIN", true);
                }
                navigateAfterRegister();
                // These calls run after navigateAfterRegister; calling finish there for fromType 4
                // does not stop these lines from executing.
                TrackingIO.a(UserContext.getUser().getAccountId());
                TrackingIO.b(UserContext.getUser().getAccountId());

            }
        } else if (msg.what == 536870922) {
            showToast(R.string.base_server_error_tip);
        } else if (msg.what == 536870937) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                // Retcode 1000009 shows the fixed image-code error, and other failures show the
                // server message; both reopen the dialog with a new image.
                if (result.retcode == 1000009) {
                    showImageCodeDialog();
                    showToast(R.string.img_dynamic_code_error);
                    return;
                }
                showImageCodeDialog();
                showToast(result.msg);
            } else {
                // On success, if READ_SMS is not yet granted it is requested with code 3 and the
                // flow continues in onRequestPermissionsResult. Otherwise the SMS code is sent and
                // the device service is started at once.
                imageCodeDialog.dismiss();
                //申请短信权限
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_SMS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_SMS},
                            3);
                } else {
                    sendSmsCode();
                    PermissionHelper.startDeviceService(this, 1);
                }
            }
        } else if (msg.what == 536870938) {
            //刷新图片验证码
            showImageCodeDialog();
        } else if (msg.what == 268435480) {
            // Only a success opens the image-code dialog, so the image-code step always comes
            // before the SMS request.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showImageCodeDialog();
            }
        } else if (msg.what == 268435481) {
            showToast(R.string.base_server_error_tip);
        }
    }

    /**
     * 显示错误提示
     *
     * @param field 字段对应的输入框
     * @param tips  错误提示信息
     */
    private void showFieldError(EditText field, String tips) {
        // The message is shown before focus moves to the field, so the user sees what is wrong in
        // the field now focused.
        showToast(tips);
        field.requestFocus();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.registier_activity_resister_title);

        mobileInput = (ClearEditText) findViewById(R.id.et_register_mobile);//手机号（注册登录名）
        //登录密码
        passwordInput = (ClearEditText) findViewById(R.id.et_register_password);
        // The field starts hidden, which matches the starting passwordVisibility value of 2.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //验证码input
        codeInput = (ClearEditText) findViewById(R.id.et_register_code);
        //密码可见性切换
        passwordToggle = (ImageView) findViewById(R.id.iv_register_password_visibility);
        passwordToggle.setOnClickListener(this);

        findViewById(R.id.tv_register_register).setOnClickListener(this);//注册
        findViewById(R.id.tv_register_go_login).setOnClickListener(this);//去登陆
        //查看注册协议
        findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        //获取验证码
        getCodeView = (TextView) findViewById(R.id.tv_register_get_code);
        getCodeView.setOnClickListener(this);
    }

    //提交注册
    private void submitRegister() {
        //判断手机号是否符合规则
        String mTel = mobileInput.getText().toString().trim();
        if (!TextUtils2.isMobileNumber(mTel)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        //判断密码是否符合规则
        String mPassword = passwordInput.getText().toString().trim();
        // The password is trimmed before validation, so leading and trailing spaces are neither
        // checked nor submitted.
        if (!TextUtils2.isValidPassword(mPassword)) {
            showFieldError(passwordInput, getString(R.string.register_activity_password_error));
            return;
        }

        String code = codeInput.getText().toString().trim();
        // 检查短信验证码是否为空
        if (TextUtils2.isBlank(code)) {
            showFieldError(codeInput, getString(R.string.register_activity_code_hint_tip));
            return;
        }
        //检查短信验证码是否6位及以上位数
        if (code.length() < 6) {
            showFieldError(codeInput, getString(R.string.login_code_limit_six_number_tip));
            return;
        }

        showToast2(R.string.base_dialog_text_submit);

        // The string returned by FMAgent.onEvent is sent with the registration as the deviceId
        // argument.
        String deviceId = FMAgent.onEvent(this);
        //调用接口，请求注册
        registerPresenter.registerAccount(mTel, mPassword, code, deviceId);
        //隐藏键盘
        NetworkUtils.hideKeyboard(this);
    }

    /**
     * 注册成功后
     */
    private void navigateAfterRegister() {
        // Starts DeviceService with do_type 7 and broadcasts home_type 3 so the home screen can
        // refresh its popup state. Then it either finishes, when fromType is 4, or opens
        // MainActivity through startActivityWithBundle with the flag true.
        Intent intent = new Intent(RegisterActivity.this, DeviceService.class);
        intent.setAction("com.evsania.hcreditlow.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", 7);
        startService(intent);
        //注册成功后通知主页更新弹窗状态
        Intent intent1 = new Intent();
        intent1.setAction("com.evsania.hcreditlow.HOME_UPDATE_STATUS");
        intent1.putExtra("home_type", 3);
        sendBroadcast(intent1);
        if (fromType == 4) {
            finish();
        } else {
            AppUiHelper.startActivityWithBundle(this, MainActivity.class, null, true);

        }


    }

}
