/*
 * Response holder that adds a single ProductDetail, billInfo, to CommonResult's fields.
 */
package com.evsania.hcreditlow.api.user.data;

import com.evsania.hcreditlow.model.ProductDetail;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

public class BillDetailResult extends CommonResult {
	public ProductDetail billInfo;
}
