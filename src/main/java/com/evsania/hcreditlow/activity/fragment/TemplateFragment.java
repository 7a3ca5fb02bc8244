package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AddressUserRecord;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.dao.ContactRecord;
import com.evsania.hcreditlow.dao.IDCardUserRecord;
import com.evsania.hcreditlow.dao.MediaRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.TemplateItemView;

import java.util.ArrayList;

/**
 * 资料状态页 (TemplateActivity, createFragment 14): one row per application step (ID card, debit
 * card, basic info, contacts, video) with its state; a row opens its step, and the submit sends
 * the application (submitCreditUrl). The states are also stored under ConfigStore
 * "TEMPLATE_STATUS_FLAGS" (0 unfinished, 2 finished), which the home pages read.
 */
public class TemplateFragment extends BasicFragment implements View.OnClickListener {

    private static final int MSG_SUBMIT_RESULT = 0x54500001;
    private static final int[] ITEM_IDS = {R.id.rl_id_card_item, R.id.rl_bank_item,
            R.id.rl_basic_item, R.id.rl_contact_item, R.id.rl_video_item};
    private static final int[] STEP_TYPES = {12, 9, 13, 15, 16};

    protected Activity activity;
    protected View rootView;
    protected TemplateItemView[] items = new TemplateItemView[5];
    protected ArrayList<Integer> statusList = new ArrayList<>();
    private boolean submitting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_template, null);
            ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.progress_open_account_title);
            rootView.findViewById(R.id.header_back).setOnClickListener(this);
            rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
            for (int i = 0; i < items.length; i++) {
                items[i] = (TemplateItemView) rootView.findViewById(ITEM_IDS[i]);
                items[i].setOnClickListener(this);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindStatus();
    }

    /** Whether step i is part of this product's application (all five here). */
    protected boolean isStepUsed(int index) {
        return true;
    }

    /** A step counts as finished once its record was saved after the server accepted it. */
    private boolean isStepFinished(int index) {
        String accountId = UserContext.getUser().getAccountId();
        switch (index) {
            case 0:
                return !IDCardUserRecord.find(IDCardUserRecord.class, "accountId = ?", accountId).isEmpty();
            case 1:
                return !BankUserRrecord.find(BankUserRrecord.class, "accountId = ? and bankType = ?", accountId, "1").isEmpty()
                        || ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH");
            case 2:
                return !AddressUserRecord.find(AddressUserRecord.class, "accountId = ?", accountId).isEmpty();
            case 3:
                return !ContactRecord.find(ContactRecord.class, "accountId = ?", accountId).isEmpty();
            default:
                return !MediaRecord.find(MediaRecord.class, "accountId = ?", accountId).isEmpty();
        }
    }

    protected void bindStatus() {
        if (!UserContext.isLoggedIn()) {
            return;
        }
        statusList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            boolean used = isStepUsed(i);
            boolean finished = !used || isStepFinished(i);
            statusList.add(finished ? 2 : 0);
            items[i].setVisibility(used ? View.VISIBLE : View.GONE);
            items[i].setStatus(finished ? 1 : 0, null, false);
        }
        ConfigStore.getInstance().put("TEMPLATE_STATUS_FLAGS", statusList);
    }

    private void openStep(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putIntegerArrayList("statusList", statusList);
        FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, STEP_TYPES[index], bundle);
    }

    /** Checked before the submit; returns false after telling the user what is missing. */
    protected boolean checkBeforeSubmit() {
        int[] hints = {R.string.template_fragment_idcard_unfinished, R.string.template_fragment_bank_unfinished,
                R.string.template_fragment_basic_unfinished, R.string.template_fragment_contact_unfinished};
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i) != 2) {
                if (i < hints.length) {
                    showToast(hints[i]);
                } else {
                    openStep(i);
                }
                return false;
            }
        }
        return true;
    }

    private void submit() {
        if (submitting || !checkBeforeSubmit()) {
            return;
        }
        submitting = true;
        showMessage(R.string.base_dialog_text_submit);
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    sendMessage2(MSG_SUBMIT_RESULT, ProtocolType.ResponseEvent.SUCCESS == event ? result : null);
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().submitCreditUrl());
        request.send();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == MSG_SUBMIT_RESULT) {
            submitting = false;
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result == null) {
                showToast(R.string.base_network_error);
            } else if (result.retcode == 200) {
                AppUiHelper.sendHomeUpdateBroadcast(activity, 3);
                activity.finish();
            } else {
                showToast(result.msg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            onBackPressed();
        } else if (id == R.id.tv_submit) {
            submit();
        } else {
            for (int i = 0; i < ITEM_IDS.length; i++) {
                if (id == ITEM_IDS[i]) {
                    openStep(i);
                }
            }
        }
    }
}
