/*
 * Extends CommonResult with one public IDCardInfo field for callers to fill and read.
 */
package com.evsania.hcreditlow.api.idcard.data;

import com.evsania.hcreditlow.model.IDCardInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

public class IDCardResult extends CommonResult {
    public IDCardInfo idCardInfo;
}
