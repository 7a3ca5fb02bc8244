/*
 * Carries the parsed system message records; the request's parser leaves msgList null when the
 * response had none.
 */
package com.evsania.hcreditlow.api.system.data;

import com.evsania.hcreditlow.dao.SystemMsgRecord;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

import java.util.List;

public class SystemMsgResult extends CommonResult {
    public List<SystemMsgRecord> msgList;

}
