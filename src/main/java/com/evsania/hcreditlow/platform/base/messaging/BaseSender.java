/*
 * Base for Messenger services that holds a Context and forwards sendMessage and sendEmptyMessage
 * to the MessageDispatcher singleton, which posts them to every registered screen Handler.
 */
package com.evsania.hcreditlow.platform.base.messaging;

import android.content.Context;

import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;

public class BaseSender implements Messenger
{
	protected final String className = getClass().getName();

	protected Context context;

	public BaseSender(Context context)
	{
		this.context = context;
	}

	/**
	 * 发送一条消息
	 * 
	 * @param what
	 *            消息类型
	 * @param obj
	 *            消息内容
	 */
	public void sendMessage(int what, Object obj)
	{
		// Not delivered synchronously: each handler runs onMessage later on its Looper's thread.
		MessageDispatcher.getInstance().sendMessage(what, obj);
	}

	public void sendEmptyMessage(int what)
	{
		MessageDispatcher.getInstance().sendEmptyMessage(what);
	}

}
