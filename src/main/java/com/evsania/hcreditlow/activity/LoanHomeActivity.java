/*
 * Hosts a three-tab home screen in which a tab bar, a title bar and one content page each sit in
 * their own container. The three content pages are built once in a list, and tab callbacks map a
 * tab id to a list index, update the title and swap the matching page in. A message can replace
 * the account page with a new fragment carrying account data. A back press asks for a second press
 * within two seconds before closing.
 */
package com.evsania.hcreditlow.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LoanAccountInputFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LoanHomeFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LoanMeFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LoanTabFragment;
import com.evsania.hcreditlow.activity.fragment.tab.TitleFragment;
import com.evsania.hcreditlow.model.AccountInfo;
import com.evsania.hcreditlow.platform.util.ToastUtil;
import com.evsania.hcreditlow.utils.FragmentNavigator;

import java.util.ArrayList;

public class LoanHomeActivity extends BasicFragmentActivity implements LoanTabFragment.TabSelectCallback,
        TitleFragment.TitleCallback {
    /**
     * Index into fragments of the page now shown (0 to 2); showTitle also passes it on to the
     * title bar.
     */
    private int selectedTab;
    private LoanTabFragment tabFragment;
    /**
     * Content pages by index: 0 home, 1 account, 2 me; onMessage can swap index 1.
     */
    private ArrayList<BaseHomeFragment> fragments;
    private TitleFragment titleFragment;
    /**
     * Time in milliseconds of the back press that showed the exit hint; 0 means none yet.
     */
    private long lastBackPressTime = 0;


    private void handleExitPress() {
        // Example: a press at t=10000 shows the hint and stores 10000; a press at 11500 differs by
        // 1500, which is not over 2000, so the activity finishes; a press at 12500 would show the
        // hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.exit_app_tips);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Clears the hint toast first so it does not stay on screen after the activity closes.
            ToastUtil.resetToast();
            finish();
        }
    }

    void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new LoanHomeFragment());
        fragments.add(new LoanAccountInputFragment());
        fragments.add(new LoanMeFragment());
        // Title type 2 with the home label matches the first page shown below; this first call
        // also creates the title fragment.
        showTitle(2, getString(R.string.tab_home_lable));
        showHomeFragment(fragments.get(0));
        showTabFragment();
    }

    /**
     * Maps tab ids 1, 2 and 3 to list indices 0, 1 and 2. Example: id 2 gives index 1, the account
     * label and the page at fragments[1]. Any other id leaves index 0 and an empty title.
     */
    @Override
    public void onTabSelected(int tabId) {
        String titleName = "";
        selectedTab = 0;
        if (tabId == 1) {
            selectedTab = 0;
            titleName = getString(R.string.tab_home_lable);
            titleFragment.hideRightIcon();
        } else if (tabId == 2) {
            selectedTab = 1;
            titleName = getString(R.string.tab_account_lable);
            titleFragment.hideRightIcon();
        } else if (tabId == 3) {
            selectedTab = 2;
            titleName = getString(R.string.tab_me_label);
            titleFragment.hideRightIcon();
        }
        showTitle(2, titleName);
        showHomeFragment(fragments.get(selectedTab));
    }

    /**
     * The first call creates and commits the title fragment with type, text and bold style; later
     * calls only update it, adding the selected tab index.
     */
    public void showTitle(int titleType, String titleName) {
        if (titleFragment == null) {
            titleFragment = new TitleFragment();
            titleFragment.setTitleType(titleType);
            titleFragment.setTitleText(titleName);
            titleFragment.setTextStyle(Typeface.BOLD);
            // commitAllowingStateLoss lets the commit go through even if it runs after the
            // activity's state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_title, titleFragment).commitAllowingStateLoss();
        } else {
            titleFragment.setTitle(titleType, titleName, selectedTab);
        }
    }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Replaces the account page with the fragment that FragmentNavigator builds for type
            // 42, handing over the AccountInfo from msg.obj under the "data" key when there is
            // one.
            case 268435488://录入成功，替换账户页
                BaseHomeFragment accountFragment = (BaseHomeFragment) FragmentNavigator.createFragment(42);
                AccountInfo info = (AccountInfo) msg.obj;
                if (info != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", info);
                    accountFragment.setArguments(bundle);
                }
                // Storing it in slot 1 means later switches to the account tab show the new page
                // rather than the old input page.
                fragments.set(1, accountFragment);
                // Moves the tab bar to tab id 2 so the highlighted tab matches the page shown on
                // the next line.
                tabFragment.selectTab(2);
                showHomeFragment(accountFragment);
                break;
            default:
                break;
        }
    }

    public void showHomeFragment(Fragment fragment) {
        // Skips the transaction while the activity is finishing.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_home, fragment).commitAllowingStateLoss();
        }
    }

    public void showTabFragment() {
        // Reuses the existing tab bar on later calls, so its selection state is kept.
        if (tabFragment == null) {
            tabFragment = new LoanTabFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_tab, tabFragment).commitAllowingStateLoss();
    }


    @Override
    public void onTitleRightClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initFragments();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the system default of closing the activity
        // never runs. handleExitPress decides instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            handleExitPress();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
