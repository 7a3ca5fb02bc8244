/*
 * Stores the gap between a server-supplied timestamp and the device clock in shared preferences,
 * and reports whether any network interface is connected.
 */
package com.reyun.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.json.JSONObject;

public class CommonUtils {

	private static long timeOffset = 0;

	/**
	 * 根据服务器返回时间和本地的时间计算的一个时间偏移量，用来同步客户端和服务器的时间统计
	 */
	public static void saveTimeOffset(JSONObject data, Context context) {
		try {
			// The offset is the server ts minus local millis, so ts "1000500" read at local time
			// 1000000 gives 500. If parsing fails, the previous static value is kept and still
			// saved.
			String ts = data.getString("ts");
			timeOffset = Long.parseLong(ts) - System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences settings = context.getSharedPreferences(
				"reyunchannel_interval", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Clearing first leaves "interval" as the only entry in this preferences file.
		editor.clear();
		editor.putLong("interval", timeOffset);
		Log.i("interval", timeOffset + "");
		editor.commit();
	}

	/**
	 * 检查网络是否正常
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (NetworkInfo.State.CONNECTED==infos[i].getState())
						return true;
				}
				// This returns false when no interface is CONNECTED; a null interface list falls
				// through to the final false.
				return false;
			}
		} else
			return false;
		return false;
	}
}
