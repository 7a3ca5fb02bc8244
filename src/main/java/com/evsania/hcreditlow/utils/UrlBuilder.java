/*
 * Appends shared query parameters to URLs. buildUrl adds the session token and account id when the
 * user is logged in and the URL has no token yet, then channel, app version, app name, device type
 * and device id. buildWithdrawUrl first appends URI-encoded DisplayInfo fields and then passes the
 * result through buildUrl, so withdraw URLs carry both sets.
 */
package com.evsania.hcreditlow.utils;

import android.net.Uri;

import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.AppInfoHolder;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.model.DisplayInfo;
import com.evsania.hcreditlow.model.UserInfo;
import com.evsania.hcreditlow.platform.util.TextUtils2;

/**
 * Url帮助类
 */
public class UrlBuilder {

    /**
     * 获取url、拼接token、channel、
     * fromUserId、appVersion、mjbName、deviceType、deviceId
     */
    public static String buildUrl(String url) {
        // Blank input gives null. The separator is "?" unless the URL already has one: "/p"
        // becomes "/p?channel=…", and "/p?a=1" with a logged-in user becomes
        // "/p?a=1&token=…&fromUserId=…&channel=…".
        if (TextUtils2.isBlank(url))
            return null;
        url = url.trim();
        String concat = "?";
        if (url.contains(concat)) {
            concat = "&";
        }
        UserInfo user = UserContext.getUser();
        StringBuilder builder = new StringBuilder(url);
        //如果传过来的url没有token字段并且已经登录,则拼接token和fromUserId字段
        if (UserContext.isLoggedIn() && !url.contains("token=")) {
            builder.append(concat).append("token=").append(user.getToken());
            builder.append("&fromUserId=").append(user.getAccountId());
            builder.append("&");
        } else {
            builder.append(concat);
        }
        builder.append("channel=").append(AppInfoHolder.AppInfo2.channel);
        builder.append("&appVersion=").append(AppConstants.ver);
        builder.append("&mjbName=").append(AppConstants.mjbname);
        builder.append("&deviceType=").append(AppConstants.deviceType);
        builder.append("&deviceId=").append(AppConstants.deviceId);

        return builder.toString();
    }

    /**
     * 拼接提现页urk
     *
     * @param url         baseurl
     */
    public static String buildWithdrawUrl(String url, DisplayInfo displayInfo) {
        if (TextUtils2.isBlank(url))
            return null;
        String concat = "?";
        if (url.contains(concat)) {
            concat = "&";
        }
        if (displayInfo == null)
            return buildUrl(url);
        // Each value is URI-encoded so spaces, "&" or "=" inside it cannot break the query; a null
        // field becomes the text "null".
        StringBuffer buffer = new StringBuffer(url);
        buffer.append(concat);
        buffer.append("isDayWithdraw=").append(encode(displayInfo.enabled))
                .append("&content=").append(encode(displayInfo.label))
                .append("&applyAmount=").append(encode(displayInfo.amount))
                .append("&bankLogo=").append(encode(displayInfo.title))
                .append("&bankName=").append(encode(displayInfo.subtitle))
                .append("&bankNumber=").append(encode(displayInfo.buttonText))
                .append("&bankChangeAmount=").append(encode(displayInfo.imageUrl))
                .append("&laklaPageTitle=").append(encode(displayInfo.actionUrl))
                .append("&laklaPageContent=").append(encode(displayInfo.tag));
        // The buffer now contains "?", so buildUrl joins its own parameters with "&".
        return buildUrl(buffer.toString());
    }

    private static String encode(Object value) {
        return Uri.encode(String.valueOf(value));
    }
}
