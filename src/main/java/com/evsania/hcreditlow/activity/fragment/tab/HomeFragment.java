/*
 * Runs the home tab's borrow entry: it shows a maximum amount, a rolling tip view and an ad
 * banner, and routes the borrow button. statusList holds five progress slots in the order ID card,
 * bank card, address, contacts and media. Each slot is 2 when finished and 0 otherwise. The list
 * is built by gotoLogin or fillStatusList, may be replaced in onResume from ConfigStore, and
 * travels to ArchivesActivity inside statusBundle. openNextArchive opens the first unfinished
 * step, or TemplateActivity once the required ones are done.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.RegisterActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.AdvertisementRelativeLayout;
import com.evsania.hcreditlow.view.RollingRelativeLayout;

import java.util.ArrayList;

public class HomeFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private RollingRelativeLayout rollingView;
    private AdvertisementRelativeLayout adView;
    private TextView borrowAmountView;
    /**
     * This one Bundle is reused across clicks. "from" is rewritten on each click, and statusList
     * is stored in it by reference.
     */
    private Bundle statusBundle = new Bundle();
    /**
     * Five slots indexed as in fillStatusList; openNextArchive reads indexes 0 to 4 without bounds
     * checks.
     */
    private ArrayList<Integer> statusList = new ArrayList<Integer>();

    private void bindViews() {
        rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_borrow).setOnClickListener(this);
        borrowAmountView = (TextView) rootView.findViewById(R.id.tv_borrow_amount);
    }

    private void bindAdViews() {
        rollingView = (RollingRelativeLayout) rootView.findViewById(R.id.rolling_view);
        adView = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
    }

    /**
     * For logged-in users it branches on homeStatusInfo. When it is null or status is 1, the
     * stored or freshly reset list is used. When status is 2, the server's dataing flags decide.
     * Any other status only sets "from" and opens nothing. Example: status 2 with all five flags
     * true opens TemplateActivity with code 14 without touching statusList.
     */
    private void onBorrowClick() {
        if (UserContext.isLoggedIn()) {

            statusBundle.putInt("from", 1);
            if (homeStatusInfo == null) {
                // The list is reset only when empty, so a list kept from an earlier click or
                // loaded in onResume survives.
                if (statusList.size() == 0) {
                    gotoLogin();
                }
                statusBundle.putIntegerArrayList("statusList", statusList);
                openNextArchive();
            } else if (homeStatusInfo.status == 1) {
                if (statusList.size() == 0) {
                    gotoLogin();
                }
                if (ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
                    // set(1, 2) needs at least two slots. When the list was empty, gotoLogin above
                    // guarantees five.
                    statusList.set(1, 2);
                }
                statusBundle.putIntegerArrayList("statusList", statusList);
                openNextArchive();

            } else if (homeStatusInfo.status == 2) {
                if (isAllFinished(homeStatusInfo.dataing)) {
                    FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                } else {
                    if (statusList.size() == 0) {
                        // fillStatusList inserts with add, so it is called only while the list is
                        // empty. On a filled list the new values would be inserted before the old
                        // ones and the list would grow.
                        fillStatusList(homeStatusInfo.dataing, statusList);
                    }
                    if (ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
                        statusList.set(1, 2);
                    }
                    statusBundle.putIntegerArrayList("statusList", statusList);
                    openNextArchive();
                }
            }
        } else {
            // For logged-out users it opens LoginActivity once key_register_success is true, and
            // RegisterActivity otherwise. Both get from=1.
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            if (ConfigManager.getBoolean("key_register_success")) {
                AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, bundle, false);
            } else {
                AppUiHelper.startActivityWithBundle(activity, RegisterActivity.class, bundle, false);
            }
        }
    }

    /**
     * Checks the slots in fixed order and uses the first one that is not 2. Example: [2,2,0,0,0]
     * stops at the address slot and opens ArchivesActivity with code 13. The media slot is skipped
     * when loan_product_type is "2": [2,2,2,2,0] with type "2" opens TemplateActivity.
     */
    private void openNextArchive() {

        if (statusList.get(0).intValue()!= 2) {
            //IDcard认证没完成
            FragmentNavigator.startActivityForResultWithBundle(activity, ArchivesActivity.class, 12, statusBundle);
        }else if (statusList.get(1).intValue() != 2) {
            //绑定银行卡没完成
            FragmentNavigator.startActivityForResultWithBundle(activity, ArchivesActivity.class, 9, statusBundle);
        }else if (statusList.get(2).intValue() != 2) {
           // 地址信息没完成
            FragmentNavigator.startActivityForResultWithBundle(activity, ArchivesActivity.class, 13, statusBundle);
        }else if (statusList.get(3).intValue() != 2) {
            //“联系人”没完成
            FragmentNavigator.startActivityForResultWithBundle(activity, ArchivesActivity.class, 15, statusBundle);
        }else if (!"2".equals(ConfigManager.getString("loan_product_type")) && statusList.get(4).intValue() != 2) {
            //“拍照信息”没完成
            FragmentNavigator.startActivityForResultWithBundle(activity, ArchivesActivity.class, 16, statusBundle);
        }else{
            //都走完了
            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
        }

    }

    /**
     * The amount is 20000 by default and 100000 for product type "2". It runs on create and on
     * every resume, so a product-type change shows when the user returns.
     */
    private void refreshAmount() {
        double amount = 20000;
        String productType = ConfigManager.getString("loan_product_type");
        if ("2".equals(productType)) {
            amount = 100000;
        }
        borrowAmountView.setText(TextUtils2.formatCurrency(amount));
    }

     /**
      * Resets the list to five zeros and then applies the bank flag. Example: with
      * IS_ADD_MY_BANK_FINISH true the list is [0,2,0,0,0], so the next step is the ID card with
      * code 12.
      */
     void gotoLogin(){
         statusList.clear();
         for (int i = 0; i < 5; i++) {
             statusList.add(i, 0);
         }
         if (ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
             statusList.set(1, 2);
         }
     }


    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 6666666) {
            adView.refreshIfNeeded();
        } else if (msg.what == 20000) {
            adView.refresh();
        }
    }

    /**
     * Maps the five dataing flags to 2 or 0 in slot order. The parameter shadows the field of the
     * same name and receives the field from onBorrowClick.
     */
    void fillStatusList(HomeStatusInfo.Dataing dataing, ArrayList<Integer> statusList) {
        ArrayList<Boolean> tmpList = new ArrayList<>();
        tmpList.add(dataing.isIdCardFinish);
        tmpList.add(dataing.isBankFinish);
        tmpList.add(dataing.isAddressFinish);
        tmpList.add(dataing.isContactFinish);
        tmpList.add(dataing.isMediaFinish);
        if (ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
            tmpList.set(1, true);
        }
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i)) {
                statusList.add(i, Integer.valueOf(2));
            } else {
                statusList.add(i, Integer.valueOf(0));
            }
        }
    }

    /**
     * Uses the same five flags and the same bank override. It ignores loan_product_type, so the
     * media flag must be true here even though openNextArchive can skip that step.
     */
    boolean isAllFinished(HomeStatusInfo.Dataing dataing) {
        ArrayList<Boolean> tmpList = new ArrayList<>();
        tmpList.add(dataing.isIdCardFinish);
        tmpList.add(dataing.isBankFinish);
        tmpList.add(dataing.isAddressFinish);
        tmpList.add(dataing.isContactFinish);
        tmpList.add(dataing.isMediaFinish);
        if (ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
            tmpList.set(1, true);
        }

        for (boolean isFinish : tmpList) {
            if (!isFinish) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_calculator:
                // Opens WebActivity on the configured rate_calculate_url with a localized title
                // and "twice" set to true.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_rate_calculate_title));
                bundle.putBoolean("twice", true);
                bundle.putString("url", ConfigManager.getString("rate_calculate_url"));
                AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle, false);
                trackClick("AE00005");
                break;
            case R.id.tv_go_borrow:
                onBorrowClick();
                trackClick("AE00004");
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated once and reused, as in the other tabs. bindViews must run before
        // refreshAmount, which writes into borrowAmountView.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_home, null);
            bindViews();
            bindAdViews();
            refreshAmount();
        } else {
            ViewGroup layout = (ViewGroup) rootView.getParent();
            if (layout != null) {
                layout.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scrolling started in onResume; adView is still null if no view was ever
        // created.
        if (adView != null) {
            adView.stopScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses rollingView and adView without null checks, so onCreateView must have run first,
        // which the fragment lifecycle provides.
        rollingView.applyTips();
        adView.startScroll();
        ArrayList<Integer> list = ConfigStore.getInstance().getTyped("TEMPLATE_STATUS_FLAGS", ArrayList.class);
        // A stored list replaces the field only when present; a null result keeps the current one.
        if (list != null) {
            statusList = list;
        }
        refreshAmount();
    }
}
