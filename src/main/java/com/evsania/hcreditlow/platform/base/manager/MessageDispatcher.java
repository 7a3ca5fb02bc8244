/*
 * Broadcasts messages to every Handler in a shared list. The screen base classes add their Handler
 * on create and remove it on destroy, and each send method loops over that list. getInstance
 * creates the one dispatcher lazily.
 */
package com.evsania.hcreditlow.platform.base.manager;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class MessageDispatcher
{
	private static MessageDispatcher instance = null;
	private List<Handler> handlers = new Vector<Handler>();

	private MessageDispatcher()
	{
	}

	public static MessageDispatcher getInstance()
	{
		if (instance == null)
			instance = new MessageDispatcher();
		return instance;
	}

	public void sendEmptyMessage(int what)
	{
		for (Handler h : handlers)
		{
			h.sendEmptyMessage(what);
		}
	}

	public void sendEmptyMessageDelayed(int what, long delayMillis)
	{
		for (Handler h : handlers)
		{
			h.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	public void sendMessage(int what, Object obj) {
		Message m = new Message();
		m.obj = obj;
		m.what = what;
		dispatchMessage(m);
	}

	public void addHandler(Handler h) {
		this.handlers.add(h);
	}

	public void dispatchMessage(Message m) {
		for (Handler h : handlers) {
			// Each handler gets its own copy, since one Message cannot be queued twice.
			h.sendMessage(Message.obtain(m));
		}
	}

	public void removeHandler(Handler handler) {
		this.handlers.remove(handler);
	}

}
