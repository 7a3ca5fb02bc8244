/*
 * Extends CommonResult with one public CardInfo field for callers to fill and read.
 */
package com.evsania.hcreditlow.api.idcard.data;

import com.evsania.hcreditlow.model.CardInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

public class CardResult extends CommonResult {
    public CardInfo cardInfo;
}
