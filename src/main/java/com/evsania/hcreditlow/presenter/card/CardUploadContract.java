/*
 * Declares two uploads on top of Messenger: a bank card with its media IDs, and an ID-card file.
 */
package com.evsania.hcreditlow.presenter.card;

import com.evsania.hcreditlow.model.CardInfo;
import com.evsania.hcreditlow.platform.base.messaging.Messenger;

public interface CardUploadContract extends Messenger {

    /*
     * 上传银行卡
     * */
    void uploadCardInfo(CardInfo cardInfo,String mediaIds);

    /*
     * 上传身份证信息
     * */
    void uploadIdCard(String fileId);


}
