/*
 * Hosts one fragment, chosen by an integer type in the launching intent, and passes permission
 * results, activity results and back presses on to it. onCreate reads the type, and showFragment
 * builds the fragment through FragmentNavigator and puts it in the container. The forwarding
 * methods use the fragment field set there, so they depend on onCreate having run first.
 */
package com.evsania.hcreditlow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.BasicFragment;
import com.evsania.hcreditlow.utils.FragmentNavigator;

public class ArchivesActivity extends BasicFragmentActivity {

    private int fragmentType;

    private BasicFragment fragment;

    private void showFragment(){
        fragment =   (BasicFragment) FragmentNavigator.createFragment(fragmentType);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.container,fragment);
        ft.commit();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        fragment.onRequestPermissionsResult(i,strings,ints);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment alone decides what a back press does, including
        // whether the screen closes.
        fragment.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives_fragment);
        // Launchers must use this exact key string; if the extra is absent, the type falls back to
        // -1.
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE",-1);
        showFragment();
    }
}
