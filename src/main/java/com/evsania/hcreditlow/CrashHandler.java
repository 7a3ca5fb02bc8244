/*
 * Records uncaught exceptions to a log file on external storage and then ends the process. init
 * must run first: it stores the context and installs this singleton as the default
 * uncaught-exception handler, keeping the previous default. When a thread dies, uncaughtException
 * calls handleException. That starts a background thread, which fills the shared deviceInfo map
 * with the app version and the Build fields. It then writes those entries and the stack traces
 * into AppSettings.StoragePaths.exceptionDir, while the crashing thread sleeps three seconds and
 * kills the process.
 */
package com.evsania.hcreditlow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.platform.util.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one instance.
     */
    private static CrashHandler instance = new CrashHandler();    //单例模式

    /**
     * Holds whatever handler was the default when init ran. It stays null until then, and may
     * still be null afterwards if no default was set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;    //系统默认的异常处理(默认情况下，系统会终止当前的异常程序)
    private Context context;
    /**
     * Filled by collectDeviceInfo and read by saveCrashLog. Entries persist between crashes, and a
     * repeated key overwrites its earlier value. HashMap keeps no fixed order, so the key=value
     * lines appear in the log in arbitrary order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();    //用来存储设备信息

    private CrashHandler() { }        //构造方法私有化

    public static CrashHandler getInstance() {
        return instance;
    }        //获取单例

    /**
     * 保存错误信息到文件中
     *
     * @param throwable
     * @return 返回写入的文件名
     */
    private String saveCrashLog(Throwable throwable) {
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);        //throwable里面就包含了线程里面的所有的异常的信息
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        String time = DateUtils.format("yyyy-MM-dd HH:mm:ss");
        // The model name is joined directly to the formatted time with no separator, and then .log
        // is appended.
        String fileName = Build.MODEL + time + ".log";
        // Writes only when external storage is mounted. If it is not, or if opening or writing the
        // file throws, the method returns null instead of a file name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(AppSettings.StoragePaths.exceptionDir);
                Log.i("CrashHandler", dir.toString());
                if (!dir.exists())
                    dir.mkdirs();
                FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
                fos.write(sb.toString().getBytes());
                fos.close();
                return fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 初始化异常处理
     *
     * @param context 上下文
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();    //获得系统默认的异常处理
        Thread.setDefaultUncaughtExceptionHandler(this);        //设置新创建的单例为默认异常处理

    }

    /**
     * 处理异常
     *
     * @param throwable
     * @return
     */
    public boolean handleException(final Throwable throwable) {
        if (throwable == null)
            return false;        //如果没有异常，就不处理
        //在主线程里启动一个线程
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();//在中使用looper messagequeue
                collectDeviceInfo(context);
                saveCrashLog(throwable);
                Looper.loop();//在中使用looper messagequeue
            }
        }.start();
        // Returns true for every non-null throwable without waiting, because the log is written on
        // the thread started above.
        return true;
    }

    /**
     * 手机设备信息
     *
     * @param context
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reads every field that Build declares. For static fields Field.get ignores its argument,
        // so the argument passed here is not used as a target.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get("").toString());
                Log.d("CrashHandler", field.getName() + ":" + field.get(""));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 出现未捕获异常的时候的回调
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A non-null throwable makes handleException return true, so control goes to the else
        // branch. There the three-second sleep is the only time the save thread gets before the
        // process is killed. Only a null throwable, with a saved default handler present, is
        // passed on to that handler.
        if (!handleException(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);    //如果这个错没处理，那就让系统来处理它
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //退出程序
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
