/*
 * Response holder extending CommonResult with two string time fields and a list of QuestionInfo
 * items.
 */
package com.evsania.hcreditlow.api.user.data;

import com.evsania.hcreditlow.model.QuestionInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;

import java.util.List;

public class AskResult extends CommonResult {
	public String servertime;
	public String expectTime;
	public List<QuestionInfo> questionInfos;
}
