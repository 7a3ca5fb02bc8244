/*
 * Fetches one page of user messages filtered by message type and maps each entry of the response's
 * data array to a MessageInfo. addParams sends msgType, pageIndex and pageSize from the public
 * fields, and getUrl takes the endpoint from ApiUrls. createResult supplies the UserMsgResult that
 * parseResult casts back and fills.
 */
package com.evsania.hcreditlow.api.system;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.system.data.UserMsgResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.MessageInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class UserMsgRequest extends BaseRequest {

    public UserMsgRequest(Object requestTag, ResponseListener listener) {
        super(requestTag, listener);
    }

    @Override
    protected void addParams() {
        request.addParam("msgtype", (Object) msgType);
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().userMsgListUrl();
    }

    @Override
    protected CommonResult createResult() {
        return createUserMsgResult();
    }

    protected UserMsgResult createUserMsgResult() {
        return new UserMsgResult();
    }

    @Override
    protected void parseResult(CommonResult r, ResultItem result) {
        UserMsgResult msgResult = (UserMsgResult) r;

        parseUserMsgList(msgResult, result);
    }

    /**
     * Unlike the system message parser, this copies every entry with no cap and keeps response
     * order. An empty or missing data array leaves msgList as it was, which is null on a fresh
     * UserMsgResult.
     */
    protected void parseUserMsgList(UserMsgResult msgResult, ResultItem result) {
        List<ResultItem> items = result.getItems("data");
        if (items != null && items.size() > 0) {
            List<MessageInfo> dataList = new ArrayList<MessageInfo>();
            for (ResultItem info : items) {
                String createTime = info.getString("createtime");
                String imgUrl = info.getString("msgimgurl");
                String openUrl = info.getString("msgopenurl");
                String msgTitle = info.getString("msgtitle");
                String msgSummary = info.getString("msgsummary");
                int msgType = info.getInt("msgtype");
                int readflag = info.getInt("readflag");
                String userMsgId = info.getString("usermsgid");
                MessageInfo msgInfo = new MessageInfo(userMsgId, msgTitle, imgUrl, openUrl, msgType,
                        readflag, createTime);
                // msgsummary is not a constructor argument, so it is assigned after construction.
                msgInfo.msgsummary = msgSummary;
                dataList.add(msgInfo);
            }
            msgResult.msgList = dataList;
        }
    }

    /**
     * msgType is a string sent as-is; pageIndex and pageSize go out unchecked, so the paging
     * bounds are whatever the caller sets.
     */
    public String msgType;
    public int pageIndex, pageSize;
}
