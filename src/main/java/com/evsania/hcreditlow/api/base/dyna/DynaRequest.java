/*
 * Generic request whose URL and parameters are set at run time instead of by a subclass. Names and
 * values are kept in two lists at matching indexes and copied into the HttpRequest when send()
 * calls addParams; on success the whole response item is stored unparsed in a DynaCommonResult.
 */
package com.evsania.hcreditlow.api.base.dyna;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class DynaRequest extends BaseRequest {

    /**
     * Both lists grow together only through addParam, so index i in one always pairs with index i
     * in the other.
     */
    protected List<Object> params = new ArrayList<Object>();
    protected List<String> paramNames = new ArrayList<String>();

    private String url;

    /**
     * 动态的，不再需要子类化
     * @param callbackData
     * @param callback
     */
    public DynaRequest(Object callbackData, ResponseListener callback) {
        super(callbackData, callback);
    }


    /**
     * 设置url
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Must be called before send() to take effect; duplicate names are both kept and passed on in
     * insertion order.
     */
    public void addParam(String paramName, Object paramVal) {
        paramNames.add(paramName);
        params.add(paramVal);
    }

    @Override
    protected CommonResult createResult() {
        return createDynaResult();
    }

    /**
     * 添加动态参数
     */
    @Override
    protected void addParams() {
        for (int i = 0, len = paramNames.size(); i < len; ++i) {
            String paramName = paramNames.get(i);
            Object paramVal = params.get(i);
            request.addParam(paramName, paramVal);
        }
    }

    @Override
    protected String getUrl() {
        return url;
    }

    protected DynaCommonResult createDynaResult() {
        return new DynaCommonResult();
    }

    /**
     * Stores the whole response item, code and msg included; for a file download data is null.
     */
    protected void fillData(DynaCommonResult result, ResultItem data) {
        result.data = data;
    }


    @Override
    protected void parseResult(CommonResult result, ResultItem data) {
        // 自动填充数据到结果对象
        fillData((DynaCommonResult) result, data);
    }

}
