package com.evsania.hcreditlow.helper;

/**
 * 结果回调：success 是否成功
 */
public interface OnResultListener {
    void onResult(boolean success);
}
