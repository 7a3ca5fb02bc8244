/*
 * Collects name, ID card, phone, monthly salary, company and address for a credit test, and checks
 * that each is filled and the phone is a valid mobile. When all checks pass, it posts message
 * 268435489 through MessageDispatcher and closes the activity. onCreateView inflates the layout
 * once, and gotoLogin binds the fields and listeners. The header back button and a successful
 * submit both leave through onBackPressed, which calls NetworkUtils.hideKeyboard before finishing.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;

public class InputCreditTestInfoFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private EditText usernameEditText;
    private EditText idCardEditText;
    private EditText phoneEditText;
    private EditText salaryEditText;
    private EditText companyEditText;
    private EditText addressEditText;

    /**
     * Binds the six input fields and the two click targets. The title is set from fixed text
     * rather than a string resource.
     */
    private void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_credit_test).setOnClickListener(this);
        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        headerTitle.setText("测信用分");

        usernameEditText = (EditText) rootView.findViewById(R.id.et_username);
        idCardEditText = (EditText) rootView.findViewById(R.id.et_idcard);
        phoneEditText = (EditText) rootView.findViewById(R.id.et_phone);
        salaryEditText = (EditText) rootView.findViewById(R.id.et_salary);
        companyEditText = (EditText) rootView.findViewById(R.id.et_company);
        addressEditText = (EditText) rootView.findViewById(R.id.et_address);
    }

    //验证表单信息
    private boolean validateForm(){
        // Checks run in field order and stop at the first failure, whose toast is the only one
        // shown. The phone is checked twice, first for blank and then for mobile format, so "123"
        // gets the format error. Returns true only when every check passes.
        boolean validateFlag = false;
        if (TextUtils2.isBlankOrNullText(usernameEditText.getText().toString().trim())){
            showToast("请输入姓名!");
        }else if (TextUtils2.isBlankOrNullText(idCardEditText.getText().toString().trim())){
            showToast("请输入身份证!");
        }else if (TextUtils2.isBlankOrNullText(phoneEditText.getText().toString().trim())){
            showToast("请输入手机号!");
        }else if (!TextUtils2.isMobileNumber(phoneEditText.getText().toString().trim())){
            showToast(R.string.register_activity_mobile_error);
        }else if (TextUtils2.isBlankOrNullText(salaryEditText.getText().toString().trim())){
            showToast("请输入工资收入(月/元)!");
        }else if (TextUtils2.isBlankOrNullText(companyEditText.getText().toString().trim())){
            showToast("请输入公司名!");
        }else if (TextUtils2.isBlankOrNullText(addressEditText.getText().toString().trim())){
            showToast("请输入居住地址!");
        }else{
            validateFlag = true;
        }
        return validateFlag;
    }

    @Override
    public void onBackPressed() {
        NetworkUtils.hideKeyboard(activity);
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.btn_credit_test://测信用分
                // The empty message is sent only after validation passes, and the screen closes
                // right after it.
                if (validateForm()) {
                    MessageDispatcher.getInstance().sendEmptyMessage(268435489);
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds once. Later calls reuse the view after removing it from its previous
        // parent, since a view with a parent cannot be added again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_input_credit_test_info, null);
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
