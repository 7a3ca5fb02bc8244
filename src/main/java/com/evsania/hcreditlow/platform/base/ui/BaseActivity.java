/*
 * Base Activity that joins each screen to the app-wide broadcast. onCreate calls initView, then
 * registers a lazily created Handler with MessageDispatcher, and onDestroy removes that same
 * Handler, so onMessage receives broadcasts only while the activity lives. It also offers toast
 * helpers and the outermost parent Activity as a Context.
 */
package com.evsania.hcreditlow.platform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.util.ToastUtil;

public abstract class BaseActivity extends Activity {
    protected final String className = getClass().getName();

    private Handler handler;

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String content) {
        ToastUtil.showToast(this,content);
    }

    /**
     * 绑定View
     */
    protected abstract void initView();

    /**
     * 处理消息
     */
    protected abstract void onMessage(Message msg);

    protected Handler getHandler() {
        // Created once and reused, so onDestroy removes exactly the instance that onCreate added.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onMessage(msg);
                }
            };
        }
        return handler;
    }

    protected Context getContext() {
        Activity activity = this;
        // For example, a child Activity hosted in a parent returns the parent, while a standalone
        // Activity returns itself.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        Log.d("Dialog", "context:" + activity);
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        MessageDispatcher.getInstance().addHandler(getHandler());
    }

    @Override
    protected void onDestroy() {
        MessageDispatcher.getInstance().removeHandler(getHandler());

        super.onDestroy();
    }
}
