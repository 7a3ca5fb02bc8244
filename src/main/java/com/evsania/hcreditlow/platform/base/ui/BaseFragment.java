/*
 * Fragment base that mirrors the Activity base. onCreate calls initView and registers a lazily
 * built Handler with MessageDispatcher, onDestroy removes it, and broadcasts arrive through
 * onMessage. sendMessage2 posts only to this fragment's own Handler.
 */
package com.evsania.hcreditlow.platform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.util.ToastUtil;

public abstract class BaseFragment extends Fragment
{
	protected final String className = getClass().getName();

	private Handler handler;

	protected void showToast(int resId)
	{
		showToast(getString(resId));
	}

	protected void showToast(String content)
	{
		ToastUtil.showToast(getActivity(),content);
	}

	/**
	 * 绑定View
	 */
	protected abstract void initView();

	/**
	 * 处理消息
	 */
	protected abstract void onMessage(Message msg);

	protected void sendMessage2(int what, Object obj)
	{
		Message m = new Message();
		m.what = what;
		m.obj = obj;
		// Other screens never see this message, because it skips the dispatcher.
		getHandler().sendMessage(m);
	}

	protected Handler getHandler()
	{
		if (handler == null)
		{
			handler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					onMessage(msg);
				}
			};
		}
		return handler;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This runs before onCreateView, so getView() is still null here.
		initView();
		MessageDispatcher.getInstance().addHandler(getHandler());
	}

	public void onDestroy()
	{
		MessageDispatcher.getInstance().removeHandler(getHandler());
		super.onDestroy();
	}

	protected Context getParentContext()
	{
		// Requires the fragment to be attached, since getActivity() is null otherwise; it then
		// climbs to the outermost parent Activity.
		Activity activity = getActivity();
		while (activity.getParent()!=null) {
			activity = activity.getParent();
		}
		Log.d("Dialog", "context:"+activity);
		return activity;

	}
}
