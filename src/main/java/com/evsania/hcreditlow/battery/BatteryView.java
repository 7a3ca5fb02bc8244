package com.evsania.hcreditlow.battery;

import com.evsania.hcreditlow.model.BatteryInfo;
import com.evsania.hcreditlow.platform.base.messaging.Messenger;

/**
 * 电池信息上报
 */
public interface BatteryView extends Messenger {

    /**
     * Fire and forget: no reply message is posted.
     */
    void uploadBatteryInfo(BatteryInfo info);
}
