/*
 * Hosts one fragment in the container and hands it activity results, back presses and permission
 * results, so those events reach whichever fragment onResume last put on screen. The fragment is
 * picked in onResume from the "loan_product_type" config value, not in onCreate, so a config
 * change is picked up the next time the screen returns. Before the first onResume, currentFragment
 * is null and every forwarder does nothing.
 */
package com.evsania.hcreditlow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.BasicFragment;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.utils.FragmentNavigator;

public class TemplateActivity extends BasicFragmentActivity {

    /**
     * Each slot is created at most once and then reused, so returning to the screen keeps the same
     * fragment instance for that config branch.
     */
    private BasicFragment defaultFragment;
    private BasicFragment loanFragment;
    private BasicFragment currentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super is not called, so the activity never finishes on its own; closing it is left to the
     * current fragment.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives_fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the exact string "2" selects loanFragment; any other value, including null, falls
        // through to defaultFragment.
        final String loanType = ConfigManager.get("loan_product_type");
        if ("2".equals(loanType)) {
            if (loanFragment == null) {
                loanFragment = (BasicFragment) FragmentNavigator.createFragment(14);
            }
            currentFragment = loanFragment;
        } else {
            if (defaultFragment == null) {
                defaultFragment = (BasicFragment) FragmentNavigator.createFragment(14);
            }
            currentFragment = defaultFragment;
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every resume, so a config switch swaps the container contents to the
        // other cached fragment.
        transaction.replace(R.id.container, currentFragment);
        // The state-loss variant lets the swap commit even if the activity's state was already
        // saved.
        transaction.commitAllowingStateLoss();
    }

}
