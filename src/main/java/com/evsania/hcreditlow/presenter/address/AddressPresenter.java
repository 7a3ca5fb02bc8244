/*
 * Sends the user's home and company address details in one request and reports the outcome as a
 * message. submitAddress reads nine slots of a ParamBundle into named params and posts them to
 * saveAddressUrl. On a finished reply it posts 1073741825 with the result for SUCCESS, or an empty
 * 1073741826 otherwise.
 */
package com.evsania.hcreditlow.presenter.address;

import android.content.Context;

import com.evsania.hcreditlow.api.holder.ParamBundle;
import com.evsania.hcreditlow.api.base.ResponseListener;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.api.base.dyna.DynaRequest;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.presenter.base.ContextPresenter;

public class AddressPresenter extends ContextPresenter implements
		AddressService {

	public AddressPresenter(Context context) {
		super(context);
	}

	@Override
	public void submitAddress(ParamBundle params) {
		DynaRequest request = new DynaRequest(this,
				new ResponseListener<DynaCommonResult>() {
					@Override
					public void onResponse(Object tag, ResponseEvent event,
							DynaCommonResult response) {
						if (ResponseEvent.isFinish(event)) {
							if (ResponseEvent.SUCCESS == event) {
								sendMessage(1073741825, response);
							} else {
								sendEmptyMessage(1073741826);
							}
						}
					}
				});
		request.setUrl(ApiUrls.getInstance().saveAddressUrl());
		// Slot order matters: first and second are the home area and address, third and fourth the
		// company area and address, and extra1 to extra5 the company name, zone, phone, extension
		// and incomecode.
		request.addParam("addrarea", params.first);
		request.addParam("addr", params.second);
		request.addParam("companyarea", params.third);
		request.addParam("companyaddr", params.fourth);
		request.addParam("companyname", params.extra1);
		request.addParam("companyzone", params.extra2);
		request.addParam("comptelephone", params.extra3);
		request.addParam("compextnum", params.extra4);
		request.addParam("incomecode", params.extra5);
		request.send();
	}
}
