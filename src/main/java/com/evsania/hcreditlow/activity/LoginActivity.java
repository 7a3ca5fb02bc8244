/*
 * Runs a login screen with two modes, password (type 1) and SMS code (type 2). Switching modes
 * toggles input rows and tab colours and slides an indicator whose widths and offsets are measured
 * once after the first layout. Each submit checks its inputs locally and then passes phone,
 * secret, mode and a device token to the account service. Results, and the home-status load that
 * follows a good login, arrive through onMessage by message code. On final success it stores the
 * mode and cached home data and then navigates by the "from" value of the launching intent. It
 * also lifts the logo while a soft keyboard covers over a quarter of the root view, and keeps the
 * SMS countdown under the "sms_login" key.
 */
package com.evsania.hcreditlow.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.reyun.sdk.TrackingIO;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.OnDoneListener;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.CountdownHelper;
import com.evsania.hcreditlow.utils.DensityUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.utils.SmsCodeTimer;
import com.evsania.hcreditlow.view.ClearEditText;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 登录界面
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener {

    /**
     * ================================================================================================================
     * 初始化相关
     * <p/>
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                // The firstFocus flag makes this run once per instance. It restores the login mode
                // saved by the last successful login, falling back to the current loginType (1 by
                // default), without animation.
                if (firstFocus) {
                    firstFocus = false;
                    switchLoginType(ConfigManager.getInt("remember_login_type", loginType), false);
                }
            } catch (Exception e) {
                // A failure while restoring is only printed, so the screen stays in the layout's
                // default mode.
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否首次获得焦点
     */
    private boolean firstFocus = true;

    /**
     * 首页状态服务
     */
    private HomeView tabManager;

    /**
     * 登录服务
     */
    private AccountContract loginService;

    /**
     * 短信验证码
     */
    private CommonService2 smsCodeManager;

    /**
     * 主容器布局
     */
    private View rootView;
    /**
     * 滑动布局
     */
    private LinearLayout slideRoot;
    /**
     * 用户头像
     */
    private CircleImageView userIcon;
    /**
     * 输入账号密码的切换TAB
     */
    private TextView passwordTab;
    /**
     * 输入验证码短信的切换TAB
     */
    private TextView mobileCodeTab;
    /**
     * 滑动的指示条
     */
    private View slidingView;
    /**
     * 手机号UI
     */
    private ClearEditText mobileInput;
    /**
     * 密码输入框
     */
    private ClearEditText passwordInput;
    /**
     * 手机号短信UI
     */
    private ClearEditText mobileCodeInput;
    /**
     * 输入的验证码
     */
    private ClearEditText codeInput;
    /**
     * 获取短信验证码按钮
     */
    private TextView getCodeButton;
    /**
     * 登录按钮
     */
    private TextView loginButton;
    /**
     * 展示密码的切换按钮
     */
    private ImageView passwordVisibilityIcon;
    /**
     * 验证码倒计时
     */
    private SmsCodeTimer codeTimer;

    /**
     * 从何处跳转过来的
     */
    private int fromSource;

    /**
     * 跳转状态值
     */
    private int jumpFrom;

    /**
     * 展示密码的关闭打开控制值
     */
    private int passwordVisibleState = 2;

    /**
     * 登录方式，默认是用账号和密码登录
     */
    private int loginType = 1;

    /**
     * 密码指示器的长度
     */
    private int passwordIndicatorWidth;

    /**
     * 手机验证码指示器的长度
     */
    private int mobileIndicatorWidth;

    /**
     * 密码指示器的位置相对于初始位置的偏移
     */
    private int passwordIndicatorX;

    /**
     * 手机验证码的指示器相对于密码登录的偏移
     */
    private int mobileIndicatorX;


    /**
     * 初始化
     */
    private void goLogin() {
        // 大标题
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.login_activity_title);

        // 主容器
        rootView = findViewById(R.id.rl_root);
        // Logo布局
        slideRoot = (LinearLayout) findViewById(R.id.ll_slide_root);

        // 用户头像
        userIcon = (CircleImageView) findViewById(R.id.iv_user_icon);

        // 密码登录TAB
        findViewById(R.id.ll_login_type_password).setOnClickListener(this);
        // The inner text view and its enclosing row both get this listener, and onClick treats the
        // two ids the same way.
        passwordTab = (TextView) findViewById(R.id.tv_login_type_password);
        passwordTab.setOnClickListener(this);
        // 手机号短信登录TAB
        findViewById(R.id.ll_login_type_mobile_code).setOnClickListener(this);
        mobileCodeTab = (TextView) findViewById(R.id.tv_login_type_mobile_code);
        mobileCodeTab.setOnClickListener(this);
        // 滚动块
        slidingView = findViewById(R.id.sliding_view);

        // 输入手机号
        mobileInput = (ClearEditText) findViewById(R.id.et_login_mobile);

        // 输入密码
        passwordInput = (ClearEditText) findViewById(R.id.et_login_password);
        // The password starts masked, which matches passwordVisibleState's starting value of 2.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // 明文切换密文
        passwordVisibilityIcon = (ImageView) findViewById(R.id.iv_login_password_visibility);
        passwordVisibilityIcon.setOnClickListener(this);

        // 获取短信验证码的手机号
        mobileCodeInput = (ClearEditText) findViewById(R.id.et_login_for_mobile);
        // 手机验证码
        codeInput = (ClearEditText) findViewById(R.id.et_login_code);
        // 获取验证码
        getCodeButton = (TextView) findViewById(R.id.tv_login_get_code);
        getCodeButton.setOnClickListener(this);
        // 登录
        loginButton = (TextView) findViewById(R.id.tv_login_btn);
        loginButton.setOnClickListener(this);

        // 免费注册
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        //  忘记密码
        findViewById(R.id.tv_login_forget_pass).setOnClickListener(this);

        // 事件监听
        bindLayoutListeners();
    }

    /**
     * 动画移动位置
     *
     * @param translationX
     * @param width
     * @param animation    是否需要动画效果
     */
    private void animateIndicator(int translationX, int width, boolean animation) {
        // 移动
        float nowPositionX = slidingView.getTranslationX();
        // Animates from wherever the indicator is now, so switching in the middle of an animation
        // continues from the current spot.
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(slidingView, "translationX", nowPositionX, translationX);

        // 宽度
        ViewGroup.LayoutParams layoutParams = slidingView.getLayoutParams();
        // The width is set at once rather than animated; only the horizontal move is animated.
        layoutParams.width = width;
        slidingView.setLayoutParams(layoutParams);

        // 播放动画
        if (animation) {
            // Example: a tab click passes true, giving a 250 ms slide.
            xAnimation.setDuration(250);
            xAnimation.start();
        } else {
            // Even with no animation the animator still starts, so the indicator jumps straight to
            // the target position through the same path.
            xAnimation.setDuration(0);
            xAnimation.start();
        }
    }

    /**
     * 切换登录方式
     *
     * @param loginType
     * @param animation
     */
    private void switchLoginType(int loginType, boolean animation) {
        // Stored first so that a later login submit and the value saved on success both use the
        // mode picked here.
        this.loginType = loginType;

        // Any value other than 1 falls to the SMS branch.
        if (loginType == 1) {
            // 切换密码登录颜色
            passwordTab.setTextColor(getResources().getColor(R.color.blue_general_lable));
            findViewById(R.id.ll_login_password_item).setVisibility(View.VISIBLE);
            // 切换验证码登录颜色
            mobileCodeTab.setTextColor(getResources().getColor(R.color.black_general_label));
            findViewById(R.id.ll_login_mobile_code_item).setVisibility(View.GONE);

            // 光标移至最后
            AppUiHelper.moveCursorToEnd(mobileInput);

            // 动画移动指示条
            animateIndicator(passwordIndicatorX, passwordIndicatorWidth, animation);
        } else {
            // 切换验证码登录颜色
            mobileCodeTab.setTextColor(getResources().getColor(R.color.blue_general_lable));
            findViewById(R.id.ll_login_mobile_code_item).setVisibility(View.VISIBLE);
            // 切换密码登录颜色
            passwordTab.setTextColor(getResources().getColor(R.color.black_general_label));
            findViewById(R.id.ll_login_password_item).setVisibility(View.GONE);

            // 获取短信验证码的手机号和登录的手机号保持一致
            String nowMobile = mobileInput.getText().toString();
            // Copies the password-mode phone into the SMS phone box only when it is not blank, so
            // a number typed only in SMS mode is not cleared.
            if (!TextUtils2.isBlank(nowMobile)) {
                mobileCodeInput.setText(nowMobile);
            }
            // 光标移至最后
            AppUiHelper.moveCursorToEnd(mobileCodeInput);

            // 动画移动指示条
            animateIndicator(mobileIndicatorX, mobileIndicatorWidth, animation);
        }
    }

    /**
     * 加载Intent当中的数据
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // 大头像
        String userIconUrl = ConfigManager.getString("user_icon_url");
        // The avatar URL is read from stored config, not the intent; nothing is loaded when it is
        // blank.
        if (!TextUtils2.isBlank(userIconUrl)) {
            ImageLoader.getInstance().loadImage(LoginActivity.this, userIconUrl, userIcon);
        }

        // With no intent both source values keep their last values. With an intent, a missing key
        // gives 3.
        if (intent != null) {
            fromSource = intent.getIntExtra("from", 3);
            jumpFrom = intent.getIntExtra("jumpFrom", 3);
        }

        // 加载验证码的时间节距
        if (codeTimer != null) {
            // Cancels any earlier timer before creating another one, so two countdowns never drive
            // getCodeButton at once, for example when onNewIntent runs again.
            codeTimer.cancel();
        }
        // The timer is built from the "sms_login" key and is not started here; onMessage starts a
        // fresh one after a code is sent.
        codeTimer = CountdownHelper.startCountdown(getCodeButton, "sms_login");

        // 上次登录手机号作为默认填充手机号
        String rememberMobile = ConfigManager.getStringOrDefault("login_mobile", "");
        // The last phone number used fills both phone fields and moves focus to the password box,
        // since only the password is then left to type.
        if (!TextUtils2.isBlank(rememberMobile)) {
            mobileInput.setText(rememberMobile);
            passwordInput.requestFocus();

            mobileCodeInput.setText(rememberMobile);
        }
    }

    /**
     * 聚焦当前EditText输入框并且使用吐丝提示错误信息
     *
     * @param clearedittext
     */
    private void focusWithError(EditText clearedittext, String errorMsg) {
        // Shows the error first and then moves focus, so the cursor lands on the field that
        // failed.
        showToast(errorMsg);
        clearedittext.requestFocus();
    }

    /**
     * 处理通用查询返回的信息
     *
     * @param commonResult
     */
    private void handleDynaResult(DynaCommonResult commonResult) {
        //保存用户信息
        HomeDataParser.saveUserInfo(commonResult);
    }

    /**
     * ================================================================================================================
     * 监听、事件响应、处理业务相关
     * <p/>
     */
    /**
     * 绑定布局监听器
     */
    private void bindLayoutListeners() {
        // 切换TAB页后的指示器偏移法则
        passwordTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Measures the two tab labels once they have a size and works out where the indicator
            // sits and how wide it is for each mode.
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                // 留白
                int expandWidth = DensityUtils.dpToPx(LoginActivity.this, 10);

                // 获取文字长度
                int passwordLength = passwordTab.getWidth();
                int mobileCodeLength = mobileCodeTab.getWidth();

                // Each indicator is the label width plus 10 dp of padding. Example: at 3 px per dp
                // that is 30 px, so a 120 px label gives a 150 px indicator.
                int passwordIndicatorWidthF = passwordLength + expandWidth;

                int positionPasswordTab[] = new int[2];
                int positionMobileCodeTab[] = new int[2];

                // Window coordinates are read because the two tabs may sit in different parents,
                // so getLeft values alone cannot be compared.
                passwordTab.getLocationInWindow(positionPasswordTab);
                mobileCodeTab.getLocationInWindow(positionMobileCodeTab);

                ViewGroup.LayoutParams layoutParams = slidingView.getLayoutParams();
                layoutParams.width = passwordIndicatorWidthF;

                passwordIndicatorWidth = passwordIndicatorWidthF;
                mobileIndicatorWidth = mobileCodeLength + expandWidth;

                // Centres the indicator under the password label, half the padding to each side.
                // Example: getLeft 100 with 30 px padding gives 85.
                passwordIndicatorX = passwordTab.getLeft() - expandWidth / 2;
                // Converts the SMS tab's window X into the same frame as getLeft by subtracting
                // the password tab's parent offset. Example: mobile window X 400, password window
                // X 140, password left 100 gives 400 - 15 - 40 = 345.
                mobileIndicatorX = positionMobileCodeTab[0] - expandWidth / 2 - (positionPasswordTab[0] - passwordTab.getLeft());

                // Puts the indicator under the password tab at first. onWindowFocusChanged moves
                // it later if the saved mode is SMS.
                slidingView.setTranslationX(passwordIndicatorX);
                slidingView.setLayoutParams(layoutParams);

                // Removed after the first pass so that later layouts, such as the keyboard
                // opening, do not measure again and reset the indicator.
                passwordTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // 监听键盘弹出，以动画的方式收回
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                // This listener stays registered and runs on every layout, so
                // checkKeyboardVisibility compares heights to skip repeats.
                checkKeyboardVisibility();
            }
        });
    }

    /**
     * 提交密码登录
     */
    private void submitPasswordLogin() {
        // 手机号校验
        String mobileNumber = mobileInput.getText().toString().trim();
        // Empty and wrongly formatted numbers both show the same mobile error message.
        if (CollectionUtils.isEmpty(mobileNumber)) {
            focusWithError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        } else if (!TextUtils2.isMobileNumber(mobileNumber)) {
            focusWithError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }

        // 密码校验
        String password = passwordInput.getText().toString().trim();
        if (CollectionUtils.isEmpty(password)) {
            focusWithError(passwordInput, getString(R.string.register_activity_password_hint));
            return;
        }
        // Passwords are checked against the 6 and 12 bounds after trimming, so leading and
        // trailing spaces do not count.
        if (!TextUtils2.isLengthBetween(password, 6, 12)) {
            focusWithError(passwordInput, getString(R.string.register_activity_password_hint));
            return;
        }

        // Disables the progress control before the request; the matching hideLoading calls come in
        // onMessage.
        setProgressEnabled(false);
        showToast2(R.string.login_activity_dialot_text);
        // The token from FMAgent.onEvent is sent with every login request, for both modes.
        String token = FMAgent.onEvent(this);
        // The result comes back as message 536870913 or 536870914 in onMessage.
        loginService.login(mobileNumber, password, loginType, token);
    }

    /**
     * 验证码登录
     */
    private void submitSmsLogin() {
        // 输入手机号
        String mobileNumber = mobileCodeInput.getText().toString().trim();
        if (CollectionUtils.isEmpty(mobileNumber)) {
            focusWithError(mobileCodeInput, getString(R.string.register_activity_mobile_error));
            return;
        } else if (!TextUtils2.isMobileNumber(mobileNumber)) {
            focusWithError(mobileCodeInput, getString(R.string.register_activity_mobile_error));
            return;
        }

        // 短信验证码
        String code = codeInput.getText().toString().trim();
        // A code shorter than 6 characters gets its own message; this check places no upper limit.
        if (TextUtils2.isBlank(code)) {
            focusWithError(codeInput, getString(R.string.modify_activity_code_hint));
            return;
        } else if (code.length() < 6) {
            focusWithError(codeInput, getString(R.string.login_code_limit_six_number_tip));
            return;
        }

        setProgressEnabled(false);
        showToast2(R.string.login_activity_dialot_text);
        String token = FMAgent.onEvent(this);
        // The same login call as the password path, with the SMS code in the password slot and
        // loginType set to 2.
        loginService.login(mobileNumber, code, loginType, token);
    }


    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        String mobileNumber = mobileCodeInput.getText().toString().trim();
        if (CollectionUtils.isEmpty(mobileNumber)) {
            focusWithError(mobileCodeInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        if (!TextUtils2.isMobileNumber(mobileNumber)) {
            focusWithError(mobileCodeInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        showToast2(R.string.base_dialog_text_request);
        setProgressEnabled(false);
        // Requests a code for this phone with purpose value 2. The reply arrives as message
        // 268435462 or 268435463.
        smsCodeManager.sendVerifyCode(mobileNumber, 2);
    }

    /**
     * 登陆成功后执行的后续操作
     */
    private void navigateAfterLogin() {
        // Source 4 returns to the caller by finishing. Every other source opens MainActivity, with
        // true as the last argument.
        if (fromSource == 4) {

            finish();
        } else {
            AppUiHelper.startActivityWithBundle(this, MainActivity.class, null, true);
        }
    }

    /**
     * ================================================================================================================
     * 实现键盘出来收回后的一些动作表现
     * <p/>
     */
    private int lastVisibleHeight;
    /**
     * Tracks whether the logo is lifted, so each open or close of the keyboard plays exactly one
     * animation.
     */
    private boolean keyboardVisible = false;

    /**
     * 上移logo
     */
    private void slideUpLogo() {
        // The lift distance is 20 dp plus the avatar height. Example: 60 px plus 180 px gives 240.
        final float moveUpHeight = DensityUtils.dpToPx(LoginActivity.this, 20) + userIcon.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideRoot, "translationY", 0f, -moveUpHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // Hides the avatar once the slide passes halfway. Example: with a distance of 240
                // this happens when the value reaches -120 or lower.
                if (-value >= moveUpHeight / 2) {
                    userIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    /**
     * 下移logo
     */
    private void slideDownLogo() {
        float moveDownHeight = DensityUtils.dpToPx(LoginActivity.this, 20) + userIcon.getHeight();
        final float moveUpHeight = moveDownHeight;
        // Starts from the fully lifted position, so it is only correct after slideUpLogo has run.
        // keyboardVisible makes sure of that order.
        moveDownHeight = -moveDownHeight;
        ObjectAnimator animator = ObjectAnimator.ofFloat(slideRoot, "translationY", moveDownHeight, 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // Shows the avatar again once it is back within half the distance of its rest
                // position.
                if (-value <= moveUpHeight / 2) {
                    userIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * 检查是否有键盘展开和收回并做滑动动作
     */
    private void checkKeyboardVisibility() {
        final int visibleHeight = this.getVisibleHeight();
        // Unchanged height means the layout pass was not caused by the keyboard, so nothing
        // happens.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }

        int heightDiff = rootView.getRootView().getHeight() - visibleHeight;
        // Counts the keyboard as open when more than a quarter of the root height is hidden.
        // Example: root 1920 and visible 1100 give a difference of 820, above 480, so it is open.
        if (heightDiff > rootView.getRootView().getHeight() / 4) {
            if (!keyboardVisible) {
                keyboardVisible = true;
                // 上滑
                slideUpLogo();
            }
        } else {
            if (keyboardVisible) {
                keyboardVisible = false;
                // 下滑
                slideDownLogo();
            }
        }
        // Asks for a new layout so the moved content is measured again after the change.
        rootView.requestLayout();
        // Stored only when a change was handled, for the next comparison.
        lastVisibleHeight = visibleHeight;
    }

    /**
     * 获取最外层容器的可见高度值
     *
     * @return
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // The visible part of the window; it shrinks while a soft keyboard covers it.
        return rect.bottom - rect.top;
    }

    /**
     * ================================================================================================================
     * 实现底层的回调接口
     * <p/>
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // SMS send reply: on retcode 200 a new deadline is stored and the countdown restarts;
        // otherwise the server message is shown.
        if (msg.what == 268435462) {
            hideLoading();

            // 短信验证码发送成功
            DynaCommonResult dynaCommonResult = (DynaCommonResult) msg.obj;
            if (200 == dynaCommonResult.retcode) {
                // Stores the deadline before building the timer, so the new timer reads the fresh
                // deadline for "sms_login".
                CountdownHelper.saveDeadline("sms_login");
                // 重新执行验证码倒计时
                if (codeTimer != null) {
                    codeTimer.cancel();
                }
                codeTimer = CountdownHelper.startCountdown(getCodeButton, "sms_login");
                codeTimer.start();

                // Confirms the code was sent, naming the trimmed phone number from the SMS phone
                // field.
                showToast(AppUiHelper.formatDynamicCodeHint(this, mobileCodeInput.getText().toString().trim()));
            } else {
                showToast(dynaCommonResult.msg);
            }

        } else if (msg.what == 268435463) {
            hideLoading();
            showTip(R.string.base_server_error_tip);

        } else if (msg.what == 536870913) {
            // 登录成功
            DynaCommonResult commonResult = (DynaCommonResult) msg.obj;
            // Login reply: on retcode 200 the loading indicator stays up because the home-status
            // load below is still pending.
            if (200 == commonResult.retcode) {
                // Clears the SMS countdown deadline, so the next screen starts without a wait.
                CountdownHelper.resetDeadline("sms_login");
                ConfigManager.put("key_register_success", Boolean.valueOf(true));
                UserContext.resetState();
                // Sets flags in ConfigStore from the launch values: "from" 1 sets IS_HOME_LOGIN,
                // and "jumpFrom" 7 or 6 sets the limit or get-money flag.
                if (fromSource == 1) {
                    ConfigStore.getInstance().put("IS_HOME_LOGIN", Boolean.valueOf(true));
                }
                if (jumpFrom == 7) {
                    ConfigStore.getInstance().put("IS_LIMIT_LOGIN", Boolean.valueOf(true));
                } else if (jumpFrom == 6) {
                    ConfigStore.getInstance().put("IS_GET_MONEY_LOGIN", Boolean.valueOf(true));
                }

                // 解析数据
                handleDynaResult(commonResult);
                // Loads home status. Its result comes back as message 1610612767 on success or
                // 1610612777 on failure.
                tabManager.loadHomeStatus(0, false);
            } else {
                // A non-200 login reply ends the flow here with the server message.
                hideLoading();
                showToast(commonResult.msg);
            }

        } else if (msg.what == 536870914) {
            hideLoading();
            showTip(R.string.base_server_error_tip);

        } else if (msg.what == 1610612767) {
            // 加载主页信息
            if (msg.obj == null) {
                // A missing home status counts as a failed login, so the user session is logged
                // out again.
                hideLoading();
                showTip(R.string.base_server_error_tip);

                UserContext.logout();
            } else {
                // Caches home status for later screens before navigating.
                HomeStatusInfo homeStatusInfo = (HomeStatusInfo) msg.obj;
                // 缓存首页信息
                if (homeStatusInfo != null) {
                    ConfigStore.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
                }

                // 记住登录类型
                ConfigManager.put("remember_login_type", Integer.valueOf(loginType));
                hideLoading();
                showTip(R.string.login_activity_login_success);
                // 跳转
                navigateAfterLogin();
                // Set after navigation starts, so the flag is in place for the next screen.
                ConfigStore.getInstance().put("IS_OPERATE_SHOW", Boolean.valueOf(true));

                // 上报登录帐号
                TrackingIO.b(UserContext.getUser().getAccountId());
            }

        } else if (msg.what == 1610612777) {
            hideLoading();
            showTip(R.string.base_server_error_tip);

            UserContext.logout();
        } else if (msg.what == 268435479) {
            //加载状态页信息
            smsCodeManager.loadNotices();
        } else if (msg.what == 268435477) {
            Logger.debug(className, "--> \u4e2a\u63a8\u66f4\u65b0\u6210\u529f");
        } else if (msg.what == 268435478) {
            Logger.debug(className, "--> \u4e2a\u63a8\u66f4\u65b0\u5931\u8d25");
        }
    }

    /**
     * ================================================================================================================
     * 实现BasicActivity当中的抽象方法和复写方法
     * <p/>
     */
    @Override
    protected void initView() {
        // Looks up the three services used by the send, login and home-status calls. They must be
        // set before any click handler runs.
        smsCodeManager = ServiceRegistry.getService(CommonService2.class);
        loginService = ServiceRegistry.getService(AccountContract.class);
        tabManager = ServiceRegistry.getService(HomeView.class);
    }

    @Override
    public void onBackPressed() {
        NetworkUtils.hideSoftInput(this);
        // Source 5 or 2 goes to MainActivity instead of back; every other source simply finishes.
        // The keyboard is hidden first in both cases.
        if (fromSource != 5 &&
                fromSource != 2) {
            finish();
        } else {
            // 跳转到第一个页面
            AppUiHelper.startActivityWithBundle(this, MainActivity.class, null, true);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch reports its own event code after doing its action.
        switch (view.getId()) {
            case R.id.header_back:
                // 后退
                onBackPressed();
                reportEvent("AE00016");
                break;
            case R.id.ll_login_type_password:
            case R.id.tv_login_type_password:
                // 切换到账号密码登录
                switchLoginType(1, true);
                reportEvent("AE00017");
                break;
            case R.id.ll_login_type_mobile_code:
            case R.id.tv_login_type_mobile_code:
                // 切换到验证码登录
                switchLoginType(2, true);
                reportEvent("AE00018");
                break;
            case R.id.iv_login_password_visibility:
                // 切换密码显示
                if (passwordVisibleState == 2) {
                    passwordVisibleState = 1;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordInput);
                    passwordVisibilityIcon.setSelected(true);
                } else {
                    passwordVisibleState = 2;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    AppUiHelper.moveCursorToEnd(passwordInput);
                    passwordVisibilityIcon.setSelected(false);
                }
                reportEvent("AE00020");
                break;

            case R.id.tv_login_get_code:
                // 获取短信验证码
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_SMS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Request code 3 is matched in onRequestPermissionsResult, which sends the
                    // code after the user answers.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_SMS},
                            3);
                } else {
                    // With the permission already granted, the code is sent at once and the device
                    // service is started with argument 1.
                    requestSmsCode();//获取短信验证码
                    PermissionHelper.startDeviceService(this, 1);
                }
                reportEvent("AE00019");
                break;

            case R.id.tv_login_btn:
                // 登录
                NetworkUtils.hideSoftInput(this);
                // The mode set by the last switchLoginType call picks which fields are checked and
                // sent.
                if (loginType == 1) {
                    // 密码登录
                    submitPasswordLogin();
                } else {
                    // 验证码登录
                    submitSmsLogin();
                }
                reportEvent("AE00021");
                break;

            case R.id.tv_login_register:
                // 注册
                AppUiHelper.startActivityWithBundle(this, RegisterActivity.class, null, false);
                reportEvent("AE00022");
                break;

            case R.id.tv_login_forget_pass:
                // 忘记密码功能的跳转
                Bundle bundle = new Bundle();
                bundle.putString("from", LoginActivity.class.getName());
                // Opens SecurityActivity with type 4 and this class name under "from", then closes
                // the login screen.
                FragmentNavigator.startActivityFromContextWithBundle(this, SecurityActivity.class,
                        4, bundle);
                finish();
                reportEvent("AE00023");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        goLogin();
        handleIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops touching getCodeButton once the activity is gone.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 获取短信权限之后的回调
     * @param requestCode 请求code
     * @param permissions 请求的权限名
     * @param grantResults 赋权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, does nothing.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 3:
                // On a denial the code is still requested. If the denial is permanent, a dialog is
                // shown first and the request runs when it is done.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (PermissionHelper.isPermanentlyDenied(this, permissions[0])) {
                        AppUiHelper.showSmsPermissionDialog(this, new OnDoneListener() {
                            @Override
                            public void onDone() {
                                requestSmsCode();
                            }
                        });
                    } else {
                        requestSmsCode();
                    }
                } else {
                    // The device service starts only on the granted path, matching the click
                    // handler's granted branch.
                    requestSmsCode();
                    PermissionHelper.startDeviceService(this, 1);
                }
                break;
        }
    }
}
