/*
 * Feedback form. The user picks a help type from a popup filled with locally stored HelpTypeRecord
 * rows, types feedback and an unchecked contact, and submits through
 * CommonService2.submitFeedback. The reply comes back in onMessage, which closes the activity on a
 * 200 retcode. selectedType holds the code of the chosen type and is the only link between the
 * popup and the submission.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.dao.HelpTypeRecord;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.view.HelpTypePickerPopup;

import java.util.ArrayList;
import java.util.List;

public class MoreFeedBackFragment extends BasicFragment implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private EditText contentInput;
    private EditText contactInput;
    private TextView typeText;
    /**
     * Null until the popup reports a choice; submitFeedback refuses to send while it is blank.
     */
    private String selectedType;
    /**
     * Built on first open and reused, so the record list and listener are bound only once.
     */
    private HelpTypePickerPopup typePopup;
    private List<HelpTypeRecord> typeRecords;
    private CommonService2 feedbackApi;

    /**
     * Binds the header, both inputs, the submit button and the type selector; called once from
     * onCreateView.
     */
    private void gotoLogin() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.more_feed_back);
        contentInput = (EditText) rootView.findViewById(R.id.et_more_feed_back);
        contactInput = (EditText) rootView.findViewById(R.id.et_more_feed_contact_way);
        rootView.findViewById(R.id.tv_more_feed_back).setOnClickListener(this);
        typeText = (TextView) rootView.findViewById(R.id.tv_feed_back_type);
        typeText.setOnClickListener(this);
    }

    /**
     * Copies every stored HelpTypeRecord into a fresh list. With none stored, the list stays empty
     * and the popup has nothing to offer.
     */
    private void loadTypes() {
        typeRecords = new ArrayList<>();
        List<HelpTypeRecord> records = HelpTypeRecord.listAll(HelpTypeRecord.class);
        if (records.size() > 0) {
            typeRecords.addAll(records);
        }
    }

    /**
     * The listener stores the chosen code and shows its title in a fixed dark colour. showSelected
     * marks the current choice before the popup opens at the bottom centre of the root view.
     */
    private void showTypePopup() {
        if (typePopup == null) {
            typePopup = new HelpTypePickerPopup(activity, typeRecords);
            typePopup.setListener(new HelpTypePickerPopup.OnHelpTypeSelectedListener() {
                @Override
                public void onSelected(String title, String code) {
                    selectedType = code;
                    typeText.setTextColor(Color.parseColor("#333333"));
                    typeText.setText(title);
                }
            });
        }
        typePopup.showSelected(selectedType);
        typePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Type is checked before content. For example, with text entered but no type chosen, the type
     * toast shows and both inputs lose focus. Blank content after trimming gives its own toast and
     * focus; the contact is sent as typed, even empty.
     */
    private void submitFeedback() {
        String feedback = contentInput.getText().toString().trim();
        if (TextUtils2.isBlank(selectedType)) {
            showToast(R.string.more_feed_back_type);
            contentInput.clearFocus();
            contactInput.clearFocus();
        } else if (CollectionUtils.isEmpty(feedback)) {
            showToast(R.string.more_feed_back_message_null);
            contentInput.requestFocus();
        } else {
            String contact = contactInput.getText().toString().trim();
            feedbackApi.submitFeedback(feedback, contact, selectedType);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // On 200 a success toast shows and the activity finishes; any other retcode toasts the
        // server message and keeps the form.
        if (msg.what == 268435471) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showToast(R.string.more_feed_back_commit_success);
                activity.finish();
            }
        } else if (msg.what == 268435472) {
            // Failure code: a commit-failed toast, with the inputs left as entered so the user can
            // retry.
            showToast(R.string.more_feed_back_commit_failed);
        }
    }

    @Override
    protected void initView() {
        feedbackApi = ServiceRegistry.getService(CommonService2.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                activity.finish();
                trackClick("AE00187");
                break;

            case R.id.tv_feed_back_type:
                // The keyboard is hidden before the type popup is shown.
                NetworkUtils.hideKeyboard(activity);
                showTypePopup();
                trackClick("AE00188");
                break;

            case R.id.tv_more_feed_back:
                submitFeedback();
                trackClick("AE00189");
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadTypes runs only on the first inflation, so records stored later are not seen by this
        // fragment instance.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_more_feed_back, null);

            gotoLogin();
            loadTypes();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
