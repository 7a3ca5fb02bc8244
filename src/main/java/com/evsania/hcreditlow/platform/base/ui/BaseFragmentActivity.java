/*
 * FragmentActivity base with the same wiring as the other screen bases. onCreate calls initView,
 * then adds a lazily built Handler to MessageDispatcher, and onDestroy removes it, so broadcasts
 * reach onMessage only while the activity lives. It also provides toast helpers and the root
 * parent Activity as a Context.
 */
package com.evsania.hcreditlow.platform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evsania.hcreditlow.platform.base.manager.MessageDispatcher;
import com.evsania.hcreditlow.platform.util.ToastUtil;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected final String className = getClass().getName();

    private Handler handler;

    protected abstract void onMessage(Message msg);

    protected abstract void initView();

    /**
     * Posts an empty message with what=msg to this activity's own Handler only, bypassing the
     * dispatcher.
     */
    protected void sendEmptyMessage2(int msg) {
        getHandler().sendEmptyMessage(msg);
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String content) {
        ToastUtil.showToast(this,content);
    }

    protected Handler getHandler() {
        // Reused after first creation; addHandler and removeHandler must see the same instance for
        // the removal to match.
        if (handler == null) {
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    onMessage(msg);
                }
            };
        }
        return handler;
    }

    protected Context getParentContext() {
        Activity activity = this;
        while (activity.getParent()!=null) {
            activity = activity.getParent();
        }
        Log.d("Dialog", "context:"+activity);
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
