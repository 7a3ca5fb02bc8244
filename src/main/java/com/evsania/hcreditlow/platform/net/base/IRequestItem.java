package com.evsania.hcreditlow.platform.net.base;

/**
 * The request id keys AbstractRequestDispatcher's map of running requests.
 */
public interface IRequestItem {
	
	ResponseListener getRequestHandler();
	ProtocolType getProtocolType();
	String getRequestId();
	
	enum RequestStatus{
		NONE,//刚刚初始化，没有发
		RUNNING,//请求正在发起中
		ERROR,//请求错误，一般都是以异常的形式抛出
		CANCEL,//请求被取消
		NO_NETWORK,//没有网络
		SUCCESS//请求成功
	}
	
	
}
