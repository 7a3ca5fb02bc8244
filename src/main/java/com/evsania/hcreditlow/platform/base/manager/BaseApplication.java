/*
 * Initializes the shared ConfigManager from the application context when the process starts, then
 * stores two base server URLs under fixed keys for other code to read.
 */
package com.evsania.hcreditlow.platform.base.manager;

import android.app.Application;

import com.evsania.hcreditlow.platform.base.config.ConfigManager;

/**
 * 统一管理应用配置相关参数
 */
public class BaseApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		ConfigManager.init(getApplicationContext());
	    ConfigManager.put("SERVICES_URL", (Object) "http://192.168.1.16:8080/");
		ConfigManager.put("SERVICES_URL_IMAGE", (Object) "http://192.168.1.64:8080/");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
