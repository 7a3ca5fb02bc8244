package com.evsania.hcreditlow.helper;

/**
 * 操作完成回调
 */
public interface OnDoneListener {
    void onDone();
}
