package com.evsania.hcreditlow.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.api.credit.data.QueryProtocolResult;
import com.evsania.hcreditlow.dao.ProtocolRecord;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.model.ProtocolInfo;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Status page for loan_product_type "2" (Lkl): the same rows without the video step, plus the
 * agreement check (the agreements cached as ProtocolRecord type "2", refreshed through
 * HomeView.handleExistQueryProtocol), which must be ticked before the submit.
 */
public class Template4LklFragment extends TemplateFragment {

    private CheckBox agreeCheckbox;
    private TextView protocolText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean first = rootView == null;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (first) {
            view.findViewById(R.id.ll_template_agreement).setVisibility(View.VISIBLE);
            agreeCheckbox = (CheckBox) view.findViewById(R.id.archive_agree_checkbox);
            protocolText = (TextView) view.findViewById(R.id.archive_agree_checkbox_text);
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());
            List<ProtocolInfo> protocols = new ArrayList<>();
            for (ProtocolRecord record : ProtocolRecord.find(ProtocolRecord.class, "type = ?", "2")) {
                protocols.add(new ProtocolInfo(record.name, record.url));
            }
            bindProtocolText(protocols);
            ServiceRegistry.getService(HomeView.class).handleExistQueryProtocol();
        }
        return view;
    }

    @Override
    protected boolean isStepUsed(int index) {
        return index != 4;
    }

    @Override
    protected boolean checkBeforeSubmit() {
        if (!super.checkBeforeSubmit()) {
            return false;
        }
        if (!agreeCheckbox.isChecked()) {
            showToast(R.string.template_fragment_accept_the_agreement_hint_lkl);
            return false;
        }
        return true;
    }

    private void bindProtocolText(List<ProtocolInfo> protocols) {
        StringBuilder text = new StringBuilder("同意");
        List<int[]> ranges = new ArrayList<>();
        for (ProtocolInfo protocol : protocols) {
            int start = text.length();
            text.append("《").append(protocol.name).append("》");
            ranges.add(new int[]{start, text.length()});
        }
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < protocols.size(); i++) {
            final ProtocolInfo protocol = protocols.get(i);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("title", getString(R.string.more_protocol_lable));
                    intent.putExtra("url", protocol.url);
                    startActivity(intent);
                }
            }, ranges.get(i)[0], ranges.get(i)[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolText.setText(spannable);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 1610612761 && protocolText != null) {
            QueryProtocolResult result = (QueryProtocolResult) msg.obj;
            if (result != null && result.retcode == 200 && CollectionUtils.isNotEmpty(result.list)) {
                bindProtocolText(result.list);
            }
        }
    }
}
