/*
 * Requests the system message list for a given position and turns the response's data array into
 * SystemMsgRecord objects. The BaseRequest hooks supply the position parameter, the URL from
 * ApiUrls and a fresh SystemMsgResult. parseResult then casts that result back and delegates to
 * parseMsgList, which fills msgList only when the array has entries.
 */
package com.evsania.hcreditlow.api.system;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.system.data.SystemMsgResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.dao.SystemMsgRecord;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgRequest extends BaseRequest {

    public SystemMsgRequest(Object requestTag, ResponseListener listener) {
        super(requestTag, listener);
    }

    @Override
    protected void addParams() {
        request.addParam("position", position);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().sysMsgListUrl();
    }

    @Override
    protected CommonResult createResult() {
        return createSystemMsgResult();
    }

    /**
     * A subclass can override this to return a SystemMsgResult subtype, and parseResult's cast
     * still accepts it; any other type makes that cast throw ClassCastException.
     */
    protected SystemMsgResult createSystemMsgResult() {
        return new SystemMsgResult();
    }

    @Override
    protected void parseResult(CommonResult r, ResultItem result) {
        SystemMsgResult msgResult = (SystemMsgResult) r;

        parseMsgList(msgResult, result);
    }

    protected void parseMsgList(SystemMsgResult msgResult, ResultItem result) {
        ResultItem listItem = result;
        List<ResultItem> items = listItem.getItems("data");
        if (items != null && items.size() > 0) {
            List<SystemMsgRecord> dataList = new ArrayList<SystemMsgRecord>();
            // Reads at most 22 entries, indexes 0 to 21: with 30 items the loop stops after index
            // 21, and with 5 items it reads all 5. When data is null or empty, msgList is left as
            // it was.
            for (int i = 0; i < items.size() && i <= 21; i++) {
                ResultItem info = items.get(i);
                String msgcontent = info.getString("msgcontent");
                int msgtype = info.getInt("msgtype");
                int orderno = info.getInt("orderno");
				SystemMsgRecord record = new SystemMsgRecord(msgcontent, msgtype, orderno);
				dataList.add(record);
			}
			msgResult.msgList = dataList;
		}
	}

	/**
	 * Read by addParams, so it must hold the wanted value before that hook runs.
	 */
	public int position;
}
