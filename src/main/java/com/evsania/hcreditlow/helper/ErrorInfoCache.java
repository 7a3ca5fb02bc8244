package com.evsania.hcreditlow.helper;

import com.evsania.hcreditlow.model.ErrorInfo;

import java.util.Arrays;

/**
 * 审核被拒时各资料项的错误信息，按 ErrorInfo.type - 1 分槽：
 * 0 身份证，1 银行卡，2 基本信息，3 联系人，4 视频，5 活体。退出登录时清空。
 */
public class ErrorInfoCache {

    private static ErrorInfoCache instance;

    private final ErrorInfo[] errors = new ErrorInfo[6];

    public static synchronized ErrorInfoCache getInstance() {
        if (instance == null) {
            instance = new ErrorInfoCache();
        }
        return instance;
    }

    public synchronized void putError(int slot, ErrorInfo errorInfo) {
        errors[slot] = errorInfo;
    }

    public synchronized ErrorInfo getError(int slot) {
        return errors[slot];
    }

    public synchronized void clear() {
        Arrays.fill(errors, null);
    }
}
