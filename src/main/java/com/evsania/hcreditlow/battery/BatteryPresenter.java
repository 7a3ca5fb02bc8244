package com.evsania.hcreditlow.battery;

import android.content.Context;

import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.model.BatteryInfo;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;

/**
 * Sends one battery reading to the device server; the reply is only logged.
 */
public class BatteryPresenter extends ContextPresenter implements BatteryView {

    public BatteryPresenter(Context context) {
        super(context);
    }

    @Override
    public void uploadBatteryInfo(BatteryInfo info) {
        DynaRequest request = new DynaRequest(this, new ResponseListener<DynaCommonResult>() {
            @Override
            public void onResponse(Object tag, ResponseEvent event, DynaCommonResult response) {
                if (ResponseEvent.isFinish(event)) {
                    Logger.debug(className, "--> battery upload " + event);
                }
            }
        });
        request.setUrl(ApiUrls.getInstance().saveBatteryInfoUrl());
        request.addParam("powertime", info.powertime);
        request.addParam("level", info.level);
        request.addParam("voltage", info.voltage);
        request.addParam("temperature", info.temperature);
        request.send();
    }
}
