/*
 * Keeps the logged-in user in static state: the UserInfo, its token and its expiry. init stores
 * the context and loads any user saved in UserInfoCenter.dat. setUser updates memory, stored
 * config, that file and the statistics account. logout and resetState clear this state and reset
 * the home-screen flags.
 */
package com.evsania.hcreditlow.config;

import android.content.Context;

import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.model.UserInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.statissdk.core.StatisApi;

/**
 * 用户闭包
 * <p>
 * 在这里保存用户状态
 */
public class UserContext {

    /**
     * Set only by init. getUser, persistUser, logout and resetState pass it to the file helpers,
     * so init must run first.
     */
    private static Context context;
    private static UserInfo userInfo;
    public static String token;
    public static long tokenExpire;

    public static void init(Context psContext) {
        //更新UserContext
        context = psContext;

        getUser();

    }

    /**
     * 登录设置
     *
     * @param psUserInfo
     */
    public static void setUser(UserInfo psUserInfo) {
        //更新UserContext
        userInfo = psUserInfo;

        //更新本地变量
        token = userInfo.getToken();
        tokenExpire = userInfo.getTokenExpire();

        ConfigManager.put("cashpass_flag", Integer.valueOf(userInfo.getCashpassflag()));
        ConfigManager.put("user_icon_url", (Object) userInfo.getHeadimgThumbnailUrl());

        Logger.debug("UserContext", "--> tokenExpire format time：" + tokenExpire);

        //持久化账户
        persistUser(userInfo);

        StatisApi.setAccount(userInfo.getAccountId(), userInfo.getMobile());
    }

    public static boolean isLoggedIn() {
        // Checks only the in-memory user, not token or tokenExpire.
        return !(userInfo == null);
    }

    public static UserInfo getUser() {
        if (userInfo == null) {
            // Double-checked read under a lock on UserInfo.class. If the file holds anything other
            // than a UserInfo, such as the empty string logout writes, userInfo stays null. The
            // next call then reads the file again.
            synchronized (UserInfo.class) {
                if (userInfo == null) {
                    //如果没有读取过，先读文件
                    Object object = AppUiHelper.readObjectFromFile(context, "UserInfoCenter.dat");
                    if (object != null && object instanceof UserInfo) {
                        userInfo = (UserInfo) object;

                        //更新本地变量
                        token = userInfo.getToken();
                        tokenExpire = userInfo.getTokenExpire();

                        Logger.debug("UserContext", "--> tokenExpire format time：" + tokenExpire);
                    }
                }
            }
        }

        return userInfo;
    }

    public static void persistUser(UserInfo user) {
        AppUiHelper.writeObjectToFile(context, "UserInfoCenter.dat", user);
    }

    public static void logout() {

        // If the context, the user or a non-blank mobile is missing, the saved file and the
        // in-memory user are kept, while the token is still cleared below.
        if (context != null && userInfo != null && !TextUtils2.isBlank(userInfo.getMobile())) {
            //缓存当前登录的手机号,用于登录页自动填写
            ConfigManager.put("login_mobile", (Object) userInfo.getMobile());
            //更新UserContext
            AppUiHelper.writeObjectToFile(context, "UserInfoCenter.dat", (Object) "");
            //更新UserContext
            userInfo = null;
        }
        token = null;
        tokenExpire = 0;

        //重置本地状态
        resetState();
    }

    /**
     * Also called by logout. It sets home_status to 1, is_show_withdraw_fail to false and
     * loan_product_type to "1", and writes an empty string over HomeStatusInfo.dat.
     */
    public static void resetState() {
        // 清理上次缓存, 再次重新获取
        ConfigStore.getInstance().clear();
        // 清理上次缓存, 再次重新获取
        ErrorInfoCache.getInstance().clear();

        //清空提现失败标识
        ConfigManager.put("home_status", Integer.valueOf(1));
        ConfigManager.put("is_show_withdraw_fail", Boolean.valueOf(false));
        ConfigManager.put("loan_product_type", (Object) "1");
        AppUiHelper.writeObjectToFile(context, "HomeStatusInfo.dat", (Object) "");
    }

}
