/*
 * Uploads bank card details and an ID-card file reference to the server and reports each outcome
 * as a message. The card upload copies fields of a CardInfo into a DynaRequest aimed at
 * saveCardUrl, while the ID-card upload sets a file ID on an IdCardRequest. Each listener posts
 * the result under a success code when a finished event is SUCCESS. Otherwise it posts an empty
 * message under a failure code.
 */
package com.evsania.hcreditlow.presenter.card;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.api.idcard.IdCardRequest;
import com.evsania.hcreditlow.api.idcard.data.IDCardResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.CardInfo;
import com.evsania.hcreditlow.platform.base.messaging.BaseSender;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;

public class CardUploadPresenter extends BaseSender implements CardUploadContract {

    public CardUploadPresenter(Context context) {
        super(context);
    }

    /*
     * 上传银行卡号
     * */
    @Override
    public void uploadCardInfo(CardInfo cardInfo,String mediaIds) {
        final DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                // Events that are not finished are ignored, so each upload posts at most one
                // message from this listener.
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(805306369,result);
                    } else {
                        sendEmptyMessage(805306370);
                    }
                }
            }
        });

        request.setUrl(ApiUrls.getInstance().saveCardUrl());

        // The fields of cardInfo are read directly, so a null cardInfo throws NullPointerException
        // here, before any request is sent.
        request.addParam("cardname", cardInfo.cardname);
        request.addParam("cardno",cardInfo.cardno);
        request.addParam("posimageid",cardInfo.posimageid);
        request.addParam("oppimageid",cardInfo.oppimageid);
        request.addParam("entertype",cardInfo.entertype);
        request.addParam("starttime",cardInfo.starttime);
        request.addParam("endtime",cardInfo.endtime);
        // mediaIds comes in as one string and is sent as given, separate from the card's own
        // posimageid and oppimageid.
        request.addParam("mediaIds",mediaIds);
        request.send();
    }

    /*
     * 上传身份证信息
     * */
    @Override
    public void uploadIdCard(String fileId) {
        final IdCardRequest request = new IdCardRequest(this, new ResponseListener<IDCardResult>(){

            @Override
            public void onResponse(Object sender, ProtocolType.ResponseEvent event, IDCardResult result) {
                if(ProtocolType.ResponseEvent.isFinish(event)) {
                    if(ProtocolType.ResponseEvent.SUCCESS==event) {
                        sendMessage(805306371,result);
                    } else {
                        sendEmptyMessage(805306372);
                    }
                }
            }
        });

        // Only the file ID is set before send(); this method attaches no file data.
        request.fileId = fileId;
        request.send();
    }
}
