package com.evsania.hcreditlow.helper;

import android.app.Activity;
import android.os.Bundle;

import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.SecurityActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.utils.FragmentNavigator;

import java.util.ArrayList;

/**
 * H5 页面调起的原生页面跳转
 */
public class NavigationHelper {

    /**
     * 添加信用卡（AddCreditBankFragment），结果以请求码 102 回到 WebUrlHandler.onActivityResult
     */
    public static void openSecurity(Activity activity) {
        FragmentNavigator.startActivityForResult(activity, SecurityActivity.class, 11, 102);
    }

    /**
     * 更换储蓄卡（AddBankMyFragment），结果以请求码 101 回到 WebUrlHandler.onActivityResult
     */
    public static void openArchives(Activity activity) {
        FragmentNavigator.startActivityForResult(activity, ArchivesActivity.class, 101, 101);
    }

    /**
     * 按资料项状态（TEMPLATE_STATUS_FLAGS，2 为已完成）打开第一个未完成的资料项，都完成时打开资料模板页
     */
    public static void openArchivesWithStatus(Activity activity) {
        ArrayList<Integer> statusList = new ArrayList<>();
        ArrayList<Integer> flags = ConfigStore.getInstance().getTyped("TEMPLATE_STATUS_FLAGS", ArrayList.class);
        if (flags != null && flags.size() == 5) {
            statusList.addAll(flags);
        } else {
            for (int i = 0; i < 5; i++) {
                statusList.add(0);
            }
        }
        if (ConfigStore.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
            statusList.set(1, 2);
        }
        Bundle extras = new Bundle();
        extras.putInt("from", ConfigManager.getInt("home_status") == 5 ? 3 : 1);
        extras.putIntegerArrayList("statusList", statusList);
        if (statusList.get(0) != 2) {
            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 12, extras);
        } else if (statusList.get(1) != 2) {
            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 9, extras);
        } else if (statusList.get(2) != 2) {
            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 13, extras);
        } else if (statusList.get(3) != 2) {
            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 15, extras);
        } else if (!"2".equals(ConfigManager.getString("loan_product_type")) && statusList.get(4) != 2) {
            FragmentNavigator.startActivityFromContextWithBundle(activity, ArchivesActivity.class, 16, extras);
        } else {
            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
        }
    }
}
