/*
 * Runs each added request on a fresh RequestTask from the subclass's createHandler. The task is
 * kept in a concurrent map keyed by request id while execute runs.
 */
package com.evsania.hcreditlow.platform.net.base;

import java.util.concurrent.ConcurrentHashMap;

import com.evsania.hcreditlow.platform.util.Logger;

/**
 * 请求分发器，主要负责在fire的时候，发起并管理请求线程。
 * 子类具体根据协议类型去具体实现
 *
 */
public abstract class AbstractRequestDispatcher implements IRequestDispatcher{
	
	protected String tag = getClass().getSimpleName();
	
	/**
	 * 保存了正在执行中的请求线程。请求线程一般是对于一个网络请求事件
	 * 
	 */
	private ConcurrentHashMap<String, RequestTask> requests = new ConcurrentHashMap<String, RequestTask>();
	
	/**
	 * 不同的请求，需要自己实现一个 RequestTask
	 */
	public abstract RequestTask createHandler();
	
	/**
	 * 添加将要执行的请求
	 */
	@Override
	public void addRequest(IRequestItem req) {
		Logger.debug(tag, "addRequest requestId " + req.getRequestId());
		RequestTask handler = createHandler();
		requests.put(req.getRequestId(), handler);	
		handler.setRequestItem(req);
		handler.execute();
		// Removed as soon as execute() returns; two requests with one id share a key, and the
		// later one replaces the earlier.
		requests.remove(req.getRequestId());
		Logger.debug(tag, "remove requestId " + req.getRequestId());
		
	}

	
	
}
