/*
 * Shows the order fragment chosen by the "FRAGMNET_TYPE" intent extra (default 7) and hands back
 * presses to that fragment. FragmentNavigator builds it, and onCreate commits it into the
 * container.
 */
package com.evsania.hcreditlow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.BasicFragment;
import com.evsania.hcreditlow.utils.FragmentNavigator;

/**
 * 订单
 */
public class OrderActivity extends BasicFragmentActivity{


    /**
     * fragment类型
     */
    private int fragmentType;

    /**
     * 当前fragment
     */
    private BasicFragment currentFragment;

    @Override
    public void onBackPressed() {
        // Back handling belongs to the fragment. This override does not call super, so the
        // activity closes only if the fragment does that itself.
        currentFragment.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 7);
        // The cast requires every type passed here to build a BasicFragment, since onBackPressed
        // relies on it.
        currentFragment = (BasicFragment) FragmentNavigator.createFragment(fragmentType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, currentFragment);
        transaction.commit();
    }
}
