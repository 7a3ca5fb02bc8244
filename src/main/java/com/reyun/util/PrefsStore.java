/*
 * Reads and writes single string values in named private preference files, remembering the last
 * value read and the last commit result in static fields.
 */
package com.reyun.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store string to shared Preference
 *
 */
public class PrefsStore {
	private static String lastValue = "";
	private static long lastTimestamp = 0;
	private static boolean committed = false;

	public static String getString2(Context context, String preferenceName, String key) {
		SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		// A missing key returns the marker "_default_", not null.
		lastValue = sp.getString(key, "_default_");
		return lastValue;
	}

	public static boolean putString(Context context, String preferenceName, String key, String value) { 
		SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		// Clearing first leaves the written key as the file's only entry.
		sharedata.clear();
		sharedata.putString(key, value);
		committed = sharedata.commit(); 

		return committed;
	}
}
