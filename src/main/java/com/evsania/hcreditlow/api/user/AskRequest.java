/*
 * Loads a question set with its answer choices, plus an expected time and a server time, and sends
 * no parameters. parseResult casts the result made by createResult to AskResult and hands it to
 * parseAskResult. That method walks the code, then the data object, then questionlist, then each
 * question's answerlist.
 */
package com.evsania.hcreditlow.api.user;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.user.data.AskResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.Answer;
import com.evsania.hcreditlow.model.QuestionInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class AskRequest extends BaseRequest {

    public AskRequest(Object requestTag, ResponseListener listener) {
        super(requestTag, listener);
    }

    @Override
    protected void addParams() {
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().getAskInfoUrl();
    }

    @Override
    protected CommonResult createResult() {
        return createAskResult();
    }

    protected AskResult createAskResult() {
        return new AskResult();
    }

    @Override
    protected void parseResult(CommonResult r, ResultItem result) {
        AskResult askResult = (AskResult) r;
        parseAskResult(askResult, result);
    }

    /**
     * Nothing is written unless result is non-null, code is 200 and data is present. Any other
     * case leaves every AskResult field at its prior value.
     */
    protected void parseAskResult(AskResult askResult, ResultItem result) {
        if (result != null) {
            int code = result.getInt("code");
            if (code == 200) {
                // The cast assumes data is an object item; the getString calls below read from it,
                // not from the top level.
                ResultItem dataItem = (ResultItem) result.get("data");
                if (dataItem != null) {
                    String expecttime = dataItem.getString("expecttime");
                    String servertime = dataItem.getString("servertime");

                    // The two times are stored before the list check, so they are kept even when
                    // questionlist is missing or empty.
                    askResult.expectTime = expecttime;
                    askResult.servertime = servertime;
                    List<ResultItem> items = dataItem.getItems("questionlist");
                    // With a missing or empty questionlist, questionInfos is not assigned at all.
                    if (items != null && items.size() != 0) {
                        List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
                        for (ResultItem item : items) {
                            QuestionInfo questionInfo = new QuestionInfo();
                            questionInfo.bocquestioncode = item.getString("bocquestioncode");
                            questionInfo.orderno = item.getInt("orderno");
                            questionInfo.questioncontent = item.getString("questioncontent");
                            questionInfo.questiontype = item.getInt("questiontype");
                            // Each question always gets a list. Because the null test sits in the
                            // loop condition, a missing answerlist gives an empty list rather than
                            // an exception.
                            List<Answer> answerList = new ArrayList<Answer>();
                            List<ResultItem> itemsAnswer = item.getItems("answerlist");
                            for (int i = 0; itemsAnswer != null && i < itemsAnswer.size(); i++) {
                                ResultItem itemAnswer = itemsAnswer.get(i);
                                Answer answer = new Answer();
                                answer.bocanswercode = itemAnswer.getString("bocanswercode");
                                answer.itemcontent = itemAnswer.getString("itemcontent");
                                answer.orderno = itemAnswer.getInt("orderno");
                                answerList.add(answer);
                            }
                            questionInfo.answerList = answerList;
                            questionInfos.add(questionInfo);
                        }
                        askResult.questionInfos = questionInfos;
                    }
                }
            }
        }
    }
}
