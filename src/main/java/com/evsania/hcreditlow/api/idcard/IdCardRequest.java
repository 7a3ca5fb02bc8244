/*
 * Asks the server to read an identity card from an already uploaded file named by fileId, and
 * copies the returned fields into an IDCardInfo on an IDCardResult.
 */
package com.evsania.hcreditlow.api.idcard;

import com.evsania.hcreditlow.api.base.BaseRequest;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.idcard.data.IDCardResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.IDCardInfo;
import com.evsania.hcreditlow.platform.api.base.CommonResult;
import com.evsania.hcreditlow.platform.net.base.ResultItem;

/**
 * 扫描身份证
 */
public class IdCardRequest extends BaseRequest {

    /**
     * 文件id
     */
    public String fileId;

    public IdCardRequest(Object callbackData, ResponseListener callback) {
        super(callbackData, callback);
    }

    /**
     * fileId must be assigned before send(), since it is read at the moment addParams runs inside
     * send().
     */
    @Override
    protected void addParams() {
        request.addParam("fileId", (Object) fileId);
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getInstance().faceIdCardUrl();
    }

    protected IDCardResult createIdCardResult() {
        return new IDCardResult();
    }

    /**
     * The nested data object replaces the outer item; if it is missing, idCardInfo stays null.
     * Keys are read exactly as the server names them, including brithday.
     */
    protected void parseIdCard(IDCardResult result, ResultItem data) {
        if (data != null) {
            int code = data.getInt("code");
            // Repeats the 200 test BaseRequest already made before calling parseResult; a
            // file-type response gives null data and skips everything.
            if (code == 200) {
                // 有返回信息
                data = (ResultItem) data.get("data");
                if (data != null) {
                    IDCardInfo idCardInfo = new IDCardInfo();
                    idCardInfo.address = data.getString("address");
                    idCardInfo.cardNo = data.getString("cardNo");
                    idCardInfo.brithday = data.getString("brithday");
                    idCardInfo.sex = data.getString("sex");
                    idCardInfo.cardName = data.getString("cardName");
                    result.idCardInfo = idCardInfo;
                }
            }
        }
    }


    @Override
    protected void parseResult(CommonResult result, ResultItem data) {
        // 自动填充数据到结果对象
        parseIdCard((IDCardResult) result, data);
    }

    @Override
    protected CommonResult createResult() {
        return createIdCardResult();
    }

}
