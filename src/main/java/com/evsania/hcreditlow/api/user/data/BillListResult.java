/*
 * Response holder extending CommonResult with billInfoList, a list of ProductDetail records, as
 * its only extra field.
 */
package com.evsania.hcreditlow.api.user.data;

import com.evsania.hcreditlow.model.ProductDetail;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

import java.util.List;

public class BillListResult extends CommonResult {
	public List<ProductDetail> billInfoList;
}
