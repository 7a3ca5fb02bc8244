/*
 * Lists transport kinds and, nested, the events of a request's lifecycle.
 */
package com.evsania.hcreditlow.platform.net.base;

/**
 * 各种协议类型
 *
 */
public enum ProtocolType
{
	HTTP, WEBSERVICES, SOCKET;
	
	
	public static enum ResponseEvent{
		START,//请求发起事件
		PROGRESS,//请求进度，目前本服务没有该类型的服务
		SUCCESS,//请求成功
		ERROR,//请求错误，可能在发送的开发已经发生了错误，也可能在服务请求的过程中发生了错误
		NO_NETWORK,//没有网络
		CANCEL;//请求被取消
		
		static public boolean isFinish(ResponseEvent event){
			// True only for SUCCESS, ERROR and CANCEL; NO_NETWORK counts as unfinished.
			if(event==SUCCESS ||
					event==ERROR ||
					event==CANCEL){
				return true;
			}
			
			return false;
		}
		
	}
	
	
}
