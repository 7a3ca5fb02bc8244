package com.evsania.hcreditlow.contact;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;

/**
 * A finished success posts the response, a finished failure an empty message.
 */
public class ContactUploadPresenter extends ContextPresenter implements ContactUploadView {

    public ContactUploadPresenter(Context context) {
        super(context);
    }

    @Override
    public void uploadContacts(String family, String friend, String colleague) {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {
                        sendMessage(1342177281, response);
                    } else {
                        sendEmptyMessage(1342177282);
                    }
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().saveContactUrl());
        request.addParam("family", family);
        request.addParam("friend", friend);
        request.addParam("colleague", colleague);
        request.send();
    }
}
