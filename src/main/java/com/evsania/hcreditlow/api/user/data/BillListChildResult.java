/*
 * Response holder that adds one OrderMapInfo to the fields inherited from CommonResult.
 */
package com.evsania.hcreditlow.api.user.data;

import com.evsania.hcreditlow.model.OrderMapInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

public class BillListChildResult extends CommonResult {
	public OrderMapInfo orderMapInfo;
}
