package com.evsania.hcreditlow.model;

import java.io.Serializable;
import java.util.List;

/**
 * status and type read 0 until set, which is neither listed status value, 1 or 2.
 */
public class ErrorInfo implements Serializable {

    public int status;//错误代码 1 失败 2 处理中
    public String errorMsg;
    public int type;// errorDesMap key
    public List<ErrorDetailInfo> errorDetails;//错误列表
}
