/*
 * Hosts one fragment, chosen by FragmentNavigator from the "FRAGMNET_TYPE" extra (default 4), in
 * R.id.container. Permission results, back presses and activity results are all passed to that
 * fragment. The fragment is created in onCreate, so it must exist before any of those callbacks
 * arrive.
 */
package com.evsania.hcreditlow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.BasicFragment;
import com.evsania.hcreditlow.utils.FragmentNavigator;

public class SecurityActivity extends BasicFragmentActivity {
    private int fragmentType;
    private BasicFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // 获取fragment的类型
        Intent intent = getIntent();
        fragmentType = intent.getIntExtra("FRAGMNET_TYPE", 4);
        // The cast requires the created fragment to be a BasicFragment; any other type throws a
        // ClassCastException.
        fragment = (BasicFragment) FragmentNavigator.createFragment(fragmentType);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // no permissions granted.
        if (grantResults.length == 0) {
            return;
        }
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the fragment, because super.onBackPressed is not
        // called here.
        fragment.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the same result is also given to the hosted fragment.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
