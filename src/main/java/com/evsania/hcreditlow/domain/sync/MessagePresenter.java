/*
 * Issues the two message loads as asynchronous requests and reports how they end through the
 * messaging methods inherited from ContextPresenter. Each method builds a request with a listener
 * that turns a finished response into one message: the parsed result under a success code, or an
 * empty message under a failure code. Callers get results only from those messages, never from
 * return values, because both methods return void.
 */
package com.evsania.hcreditlow.domain.sync;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.system.SystemMsgRequest;
import com.evsania.hcreditlow.api.system.UserMsgRequest;
import com.evsania.hcreditlow.api.system.data.SystemMsgResult;
import com.evsania.hcreditlow.api.system.data.UserMsgResult;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;

public class MessagePresenter extends ContextPresenter implements MessageContract {

    public MessagePresenter(Context context) {
        super(context);
    }

    /*
     * 获取系统消息
     * */
    @Override
    public void loadSystemMessages(int position) {
        final SystemMsgRequest request = new SystemMsgRequest(this, new ResponseListener<SystemMsgResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, SystemMsgResult result) {
                // Events for which isFinish is false are skipped, so only a finished event
                // produces a message for this request.
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(-1879048191,result);
                    } else {
                        sendEmptyMessage(-1879048190);
                    }
                }
            }
        });

        // The caller's position is copied onto the request field before send() issues it.
        request.position = position;
        request.send();
    }

    @Override
    public void loadUserMessages(String type,int pageIndex, int pageSize) {
        // This follows the same pattern as loadSystemMessages but uses its own pair of success and
        // failure codes, so receivers can tell the two loads apart.
        final UserMsgRequest userMsgRequest = new UserMsgRequest(this, new ResponseListener<UserMsgResult>() {
            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, UserMsgResult result) {
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(-1879048189,result);
                    } else {
                        sendEmptyMessage(-1879048188);
                    }
                }
            }

            });

        // The type and paging values are passed through unchecked, so a page index of 0 or a
        // negative page size goes out as given.
        userMsgRequest.msgType = type;
        userMsgRequest.pageIndex = pageIndex;
        userMsgRequest.pageSize = pageSize;
        userMsgRequest.send();

    }
}
