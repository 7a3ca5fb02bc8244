package com.evsania.hcreditlow.domain.sync;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/*系统消息的获取 推送消息的获取*/
public interface MessageContract extends Messenger {
    /*
     * 获取推送消息
     * */
    void loadUserMessages(String type,int pageIndex,int pageSize);

    /*
     * 获取系统消息
     * */
    void loadSystemMessages(int position);


}
