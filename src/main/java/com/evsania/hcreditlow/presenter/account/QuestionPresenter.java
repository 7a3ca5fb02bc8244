/*
 * Fetches the questionnaire with an AskRequest and submits answers as a DynaRequest to
 * submitAskInfoUrl. Both listeners act only on finished events. They post the result under a
 * success code, or an empty message under a failure code. The two operations use separate code
 * pairs, so a receiver can tell the list load apart from the answer submission.
 */
package com.evsania.hcreditlow.presenter.account;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.api.user.AskRequest;
import com.evsania.hcreditlow.api.user.data.AskResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.base.messaging.BaseSender;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;

public class QuestionPresenter extends BaseSender implements QuestionContract {

    public QuestionPresenter(Context context) {
        super(context);
    }

    /**
     * 获取问题列表
     */
    @Override
    public void fetchAskList() {
        final AskRequest request = new AskRequest(this, new ResponseListener<AskResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, AskResult result) {
                // A finished event that is not SUCCESS yields only the empty failure message.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(536870929, result);
                    } else {
                        sendEmptyMessage(536870930);
                    }
                }
            }

        });

        // No fields are set on AskRequest; it is sent as constructed.
        request.send();
    }

    /**
     * 上传答案
     */
    @Override
    public void submitAnswers(String answersJson) {
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(536870931,result);
                    } else {
                        sendEmptyMessage(536870932);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().submitAskInfoUrl());
        // The answers arrive already serialised; the string goes out unchanged under answersJson,
        // with no parsing or validation in this class.
        request.addParam("answersJson",answersJson);
        request.send();
    }
}
