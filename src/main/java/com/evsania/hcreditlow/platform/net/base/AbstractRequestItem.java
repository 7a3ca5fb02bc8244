/*
 * Base request that holds the listener passed in and an id that subclasses set; send hands the
 * item to the RequestManager singleton.
 */
package com.evsania.hcreditlow.platform.net.base;

import com.evsania.hcreditlow.platform.net.RequestManager;

public abstract class AbstractRequestItem implements IRequestItem{
	public AbstractRequestItem(ResponseListener rh) {
		this.requestHandler = rh;
	}
	/**
	 * Null until a subclass assigns it; the dispatcher keys its running requests by this value.
	 */
	protected String requestId ;
	protected ResponseListener requestHandler;
	private RequestStatus status = RequestStatus.NONE;
	

	@Override
	public String getRequestId() {
		return requestId;
	}
	@Override
	public ResponseListener getRequestHandler() {
		return requestHandler;
	}
	/**
	 * 都到请求分生器执行请求
	 */
	public void send(){
		RequestManager.getInstance().addRequest(this);
		
	}
}
