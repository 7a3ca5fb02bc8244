/*
 * Shows one fragment, chosen by the "FRAGMNET_TYPE" intent extra (default 2), in the single
 * container of the layout. FragmentNavigator builds it, and a replace transaction commits it once
 * during onCreate.
 */
package com.evsania.hcreditlow.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * 消息中心
 */
public class MessageActivity extends BasicFragmentActivity{

    /**
     * fragment类型
     */
    private int fragmentType;

    @Override
    protected void initView() {

    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // A missing extra gives type 2. The key is read exactly as spelled, so senders must use
        // the same string.
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 2);
        Fragment fragment = FragmentNavigator.createFragment(fragmentType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
