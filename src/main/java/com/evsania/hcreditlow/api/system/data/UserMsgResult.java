/*
 * Carries the parsed user messages; the request's parser leaves msgList null when the response had
 * none.
 */
package com.evsania.hcreditlow.api.system.data;

import com.evsania.hcreditlow.model.MessageInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

import java.util.List;

public class UserMsgResult extends CommonResult {
    public List<MessageInfo> msgList;

}
