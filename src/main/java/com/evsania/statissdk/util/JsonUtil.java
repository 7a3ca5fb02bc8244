/*
 * Serializes any object to JSON text with fastjson; if that throws, it logs the error and returns
 * null.
 */
package com.evsania.statissdk.util;

public class JsonUtil {

	public static String toJson(Object o){
		String json = null;
		try {
			json = com.alibaba.fastjson.JSON.toJSONString(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
