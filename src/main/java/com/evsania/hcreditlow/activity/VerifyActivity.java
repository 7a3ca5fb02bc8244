/*
 * Shows the fragment chosen by the "FRAGMNET_TYPE" intent extra in the container and forwards
 * activity results to it. The fragment is created in onCreate, so later calls depend on onCreate
 * having run first.
 */
package com.evsania.hcreditlow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.utils.FragmentNavigator;

public class VerifyActivity extends BasicFragmentActivity {

    Fragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        Intent intent = getIntent();
        // With no extra present, the type defaults to 9.
        int type = intent.getIntExtra("FRAGMNET_TYPE", 9);
        fragment = FragmentNavigator.createFragment(type);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
