package com.evsania.hcreditlow.presenter.account;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * 描述：访问Question相关的Server请求
 */
public interface QuestionContract extends Messenger {

    /*
     * 获取问卷调查列表
     * */
    void fetchAskList();

    /*
     * 上传答案
     * */
    void submitAnswers(String answersJson);
}
