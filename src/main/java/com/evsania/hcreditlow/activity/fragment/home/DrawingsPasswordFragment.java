/*
 * Collects a new six-character cash password, its confirmation, the login password and an ID card
 * number, checks them on screen and sends them through AccountContract.setCashPassword.
 * onCreateView inflates the layout once and gotoLogin wires the fields; onClick then handles back,
 * the three visibility toggles and save. submit stops at the first failing check with a toast and
 * focus on that field. Otherwise the reply arrives in onMessage, which on retcode 200 stores
 * cashpass_flag and closes the host activity. Each password field's tag records whether its text
 * is currently masked.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.BasicFragment;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.view.ClearEditText;

/**
 * 提现密码
 *
 */
public class DrawingsPasswordFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Inflated once and kept; onCreateView hands back this same view on later calls instead of
     * inflating again.
     */
    private View rootView;

    private ClearEditText passwordInput;
    private ClearEditText affirmPasswordInput;
    private ClearEditText loginPasswordInput;
    private ClearEditText idCardInput;
    private ImageView passwordVisibilityIcon;
    private ImageView affirmVisibilityIcon;
    private ImageView loginVisibilityIcon;
    private Activity activity;
    /**
     * Null until initView fetches it from ServiceRegistry, and submit calls it directly, so
     * initView must have run before save is pressed.
     */
    private AccountContract passwordApi;

    /**
     * Looks up every input and icon in rootView, so rootView must be inflated first. It must also
     * run before any click: onClick casts each password field's tag to boolean, and the true set
     * here means masked.
     */
    private void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.drawings_dialog_set);
        passwordInput = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_password);
        affirmPasswordInput = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_affirm_password);
        passwordInput.setClearEditTextFocusListener(new PasswordFocusListener());
        affirmPasswordInput.setClearEditTextFocusListener(new PasswordFocusListener());

        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setTag(true);

        affirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        affirmPasswordInput.setTag(true);

        passwordVisibilityIcon = (ImageView) rootView.findViewById(R.id.et_drawings_password_fragment_password_visibility);
        passwordVisibilityIcon.setOnClickListener(this);

        affirmVisibilityIcon = (ImageView) rootView.findViewById(R.id.iv_drawings_password_fragment_affirm_password_visibility);
        affirmVisibilityIcon.setOnClickListener(this);

        loginPasswordInput = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_login_password);
        loginPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        loginPasswordInput.setTag(true);
        loginVisibilityIcon = (ImageView) rootView.findViewById(R.id.iv_drawings_password_fragment_login_password_visibility);
        loginVisibilityIcon.setOnClickListener(this);

        idCardInput = (ClearEditText) rootView.findViewById(R.id.et_drawings_password_fragment_idcard_number);
        rootView.findViewById(R.id.tv_drawings_password_fragment_save).setOnClickListener(this);
    }

    private void submit() {

        String password = passwordInput.getText().toString().trim();
        // Only the trimmed length counts: " 123456 " passes as "123456", while "12345" or
        // "1234567" shows the error; the characters themselves are not checked.
        if (TextUtils2.isBlank(password) || password.length() != 6) {
            showErrorAndFocus(passwordInput, getString(R.string.drawings_password_fragment_password_error));
            return;
        }
        String affirmPassword = affirmPasswordInput.getText().toString().trim();
        if (TextUtils2.isBlank(affirmPassword)) {
            showErrorAndFocus(affirmPasswordInput, getString(R.string.drawings_password_fragment_password_affirm_hint));
            return;
        } else if (!affirmPassword.equals(password)) {
            showErrorAndFocus(affirmPasswordInput, getString(R.string.drawings_password_fragment_password_affirm_error));
            return;
        }

        // Unlike the other fields, the login password is sent as typed, untrimmed and with no
        // check.
        String loginPassword = loginPasswordInput.getText().toString();
        String idCard = idCardInput.getText().toString().trim();
        if (TextUtils2.isBlank(idCard)) {
            showErrorAndFocus(idCardInput, getString(R.string.drawings_password_fragment_id_card_error));
            return;
        }
        // Shows the submit message; the outcome arrives later through onMessage, not as a return
        // value of the next call.
        showMessage(R.string.base_dialog_text_submit);

        passwordApi.setCashPassword(password, loginPassword, idCard);

    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Code 536870925 carries a DynaCommonResult. Any retcode other than 200 shows the server's
        // own msg and leaves the screen open, so the user can correct the fields and save again.
        if (msg.what == 536870925) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
            } else {
                showToast(R.string.drawings_password_fragment_set_success);
                // Records in ConfigManager that a cash password now exists, key cashpass_flag with
                // value 1, before the host activity is closed.
                ConfigManager.put("cashpass_flag", 1);
                activity.finish();
            }
        } else if (msg.what == 536870926) {
            // Code 536870926 only gets the generic server error toast; the fields keep their
            // contents.
            showToast(R.string.base_server_error_tip);
        }
    }

    @Override
    protected void initView() {
        passwordApi = ServiceRegistry.getService(AccountContract.class);
    }

    /**
     * Helper used by submit: the toast comes first, then focus moves to the field that failed.
     */
    void showErrorAndFocus(EditText view, String message) {
        showToast(message);
        view.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole host activity rather than just this fragment.
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            onBackPressed();
            // Each click reports its own event code to trackClick after its action runs.
            trackClick("AE00168");
        } else if (id == R.id.et_drawings_password_fragment_password_visibility) {
            // Tag true means masked. A click switches to HideReturnsTransformationMethod to reveal
            // the text, sets the tag false and marks the icon selected; the next click reverses
            // all three. The two toggles below follow the same steps for their own field and icon.
            if ((boolean) passwordInput.getTag()) {
                passwordInput.setTag(false);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordVisibilityIcon.setSelected(true);
            } else {
                passwordInput.setTag(true);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordVisibilityIcon.setSelected(false);
            }
            // Puts the cursor back at the end after the field is redrawn with the new
            // transformation.
            AppUiHelper.moveCursorToEnd(passwordInput);
            trackClick("AE00169");
        } else if (id == R.id.iv_drawings_password_fragment_affirm_password_visibility) {
            if ((boolean) affirmPasswordInput.getTag()) {
                affirmPasswordInput.setTag(false);
                affirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                affirmVisibilityIcon.setSelected(true);
            } else {
                affirmPasswordInput.setTag(true);
                affirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                affirmVisibilityIcon.setSelected(false);
            }
            AppUiHelper.moveCursorToEnd(affirmPasswordInput);
            trackClick("AE00170");
        } else if (id == R.id.iv_drawings_password_fragment_login_password_visibility) {
            if ((boolean) loginPasswordInput.getTag()) {
                loginPasswordInput.setTag(false);
                loginPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                loginVisibilityIcon.setSelected(true);
            } else {
                loginPasswordInput.setTag(true);
                loginPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                loginVisibilityIcon.setSelected(false);
            }
            AppUiHelper.moveCursorToEnd(loginPasswordInput);
            trackClick("AE00171");
        } else if (id == R.id.tv_drawings_password_fragment_save) {
            submit();
            trackClick("AE00172");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates with a null parent and wires the views. Later calls reuse the
        // same view and first detach it from its old parent, since an Android view may have only
        // one parent and adding it again would throw.
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_password, null);
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private class PasswordFocusListener implements ClearEditText.FocusListener {

        @Override
        public void onFocusChanged(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (v.getId() == R.id.et_drawings_password_fragment_password) {
                } else if (v.getId() == R.id.et_drawings_password_fragment_affirm_password) {
                }
            }
        }

    }

}
