/*
 * Sends a pair of image ids to the media save endpoint and reports the outcome through sendMessage
 * and sendEmptyMessage. submitMedia builds a DynaRequest with a callback, sets the URL from
 * ApiUrls, adds the two params and sends the request. The callback later posts either the result
 * or an empty failure message.
 */
package com.evsania.hcreditlow.mediasubmit;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;

public class MediaSubmitPresenter extends ContextPresenter implements MediaSubmitter {

    public MediaSubmitPresenter(Context context) {
        super(context);
    }

    @Override
    public void submitMedia(String originImgId, String faceImgId) {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                // Only finished events are handled; any other event passes through without a
                // message being sent.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // On SUCCESS the parsed DynaCommonResult is posted with message code
                        // 1879048193.
                        sendMessage(1879048193, result);
                    } else  {
                        // Any finished event other than SUCCESS posts message 1879048194 with no
                        // payload.
                        sendEmptyMessage(1879048194);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().saveMediaUrl());
        request.addParam("mediaid", originImgId);
        request.addParam("imageid", faceImgId);
        request.send();
    }

}
