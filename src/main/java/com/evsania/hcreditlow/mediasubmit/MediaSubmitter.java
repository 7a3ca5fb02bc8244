/*
 * Interface extending Messenger that declares submitMedia, which takes an original image id and a
 * face image id.
 */
package com.evsania.hcreditlow.mediasubmit;

import com.evsania.hcreditlow.platform.base.messaging.Messenger;

public interface MediaSubmitter extends Messenger {

    void submitMedia(String originImgId, String faceImgId );

}
