/*
 * Contract for submitting an address bundle; results come back through the Messenger it extends.
 */
package com.evsania.hcreditlow.presenter.address;

import com.evsania.hcreditlow.api.holder.ParamBundle;
import com.evsania.hcreditlow.platform.base.messaging.Messenger;

public interface AddressService extends Messenger {
	void submitAddress(ParamBundle params);
}
