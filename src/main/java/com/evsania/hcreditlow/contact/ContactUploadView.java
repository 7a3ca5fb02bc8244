package com.evsania.hcreditlow.contact;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * 紧急联系人上报
 */
public interface ContactUploadView extends Messenger {

    /**
     * Each value is "name&phone". Replies 1342177281 (DynaCommonResult) / 1342177282.
     */
    void uploadContacts(String family, String friend, String colleague);
}
