/*
 * Installs one process-wide uncaught-exception handler on the first setCallback call. Each crash
 * becomes a reason plus stack frames joined by spaces, goes to the callback, and is then forwarded
 * to the handler that was installed before.
 */
package com.reyun.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 捕获未处理的异常，收集原因和调用栈并交给回调，然后交还给原来的处理器
 * 
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
	
	private static CrashReporter instance = null;
    
	public static interface CrashCallback {
		/**crash info map contains reason and callstack
		 * @param crashInfo 
		 */
		public void onCrash(Map<String, Object> crashInfo);
	}
	
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    /**
     * One map is reused for every crash; each call overwrites both keys, and the callback receives
     * this same instance.
     */
    private Map<String, Object> crashInfo = new HashMap<String, Object>();
    
    private CrashCallback callback;
    
    private CrashReporter() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    public static void setCallback(CrashCallback cb) {
    	if (instance == null) {
    		instance = new CrashReporter();
    	}
    	
    	// Later calls only swap the callback; the handler is installed once.
    	instance.callback = cb;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        crashInfo.put("reason", throwable.toString());
        
        StackTraceElement[] stackTraces = throwable.getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Only the top throwable's frames are recorded, not those of its causes.
        for (int i = 0; i < stackTraces.length; i++) {
        	sb.append(stackTraces[i].toString() + " ");
        }
        crashInfo.put("callstack", sb.toString());
        
        callback.onCrash(crashInfo);

        // throw exception back, prevent eat all exceptions
        defaultHandler.uncaughtException(thread, throwable);
    }

}
