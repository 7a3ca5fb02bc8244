/*
 * Static helpers shared by the app's screens: update and SMS-permission dialogs, an APK download
 * that reports progress in a dialog and a notification and then installs the file, serialization
 * of objects to private files, activity launching, text masking and measuring, phone-number
 * normalization and virtual-number checks, fee calculation and signed URL building. Both update
 * dialogs send their confirm button into downloadApkFile, and showSmsPermissionDialog opens
 * settings through createAppSettingsIntent. The only mutable state here is lastBackPressTime, used
 * by the back-key handler of showUpdateDialog, plus the static fields of other classes that some
 * methods read or write.
 */
package com.evsania.hcreditlow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.dao.AddressUserRecord;
import com.evsania.hcreditlow.dao.BankUserRrecord;
import com.evsania.hcreditlow.dao.ContactRecord;
import com.evsania.hcreditlow.dao.IDCardUserRecord;
import com.evsania.hcreditlow.dao.MediaRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.OnDoneListener;
import com.evsania.hcreditlow.helper.UpdateNotifier;
import com.evsania.hcreditlow.model.VersionInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.net.base.NetResponse;
import com.evsania.hcreditlow.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.hcreditlow.platform.net.base.ResponseListener;
import com.evsania.hcreditlow.platform.net.http.download.FileDownloader;
import com.evsania.hcreditlow.platform.util.CollectionUtils;
import com.evsania.hcreditlow.platform.util.FileUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.util.ToastUtil;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.DownloadProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;

public class AppUiHelper {
    /**
     * Time in milliseconds of the last back press handled by showUpdateDialog; 0 means no press is
     * pending, so the next press only shows the exit hint.
     */
    public static long lastBackPressTime = 0;

    /**
     * One-button update dialog whose back key never closes it: with forceUpdate true the key is
     * swallowed so updating is the only choice, and with forceUpdate false two presses within 2000
     * ms finish the activity.
     */
    public static void showUpdateDialog(final Activity activity, final VersionInfo info,
                                        final boolean forceUpdate) {
        AffirmDialog dlg = new AffirmDialog(activity);
        dlg.setTitle(info.versionname);
        dlg.setMessage(info.updateDesc);
        dlg.setMessageGravity(Gravity.LEFT);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-down half of a press is handled, so one physical press counts once;
                // returning true consumes the back key in both the forced and the optional case.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!forceUpdate) {
                        // 不是强制更新，允许退出App
                        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                            ToastUtil.showToast(activity,
                                    activity.getString(R.string.exit_app_tips));
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            // Resetting to 0 makes any later first press show the hint instead of
                            // closing.
                            lastBackPressTime = 0;
                            activity.finish();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        dlg.setOkButton(activity.getString(R.string.app_update_immediately),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The version number is part of the file name, so downloadApkFile can find
                        // and reuse an APK already downloaded for the same version.
                        String fileName = "LoanApp" + info.versionno + ".apk";
                        AppUiHelper.downloadApkFile(activity, info.downloadUrl, fileName);
                    }
                });
        dlg.show();
    }

    /**
     * 短信权限提示，可跳转到App设置页面
     */
    public static void showSmsPermissionDialog(final Context context, final OnDoneListener listener) {
        // The settings button opens this app's details page, while only the cancel button calls
        // listener.onDone, so the caller continues only when the user declines; listener must be
        // non-null because it is called unchecked.
        final AffirmCancelDialog dlg = new AffirmCancelDialog(context);
        dlg.setMessage(context.getString(R.string.permission_sms_dialog));
        dlg.setOkButton(context.getString(R.string.base_set), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Intent intent = AppUiHelper.createAppSettingsIntent(context);
                context.startActivity(intent);
            }
        });
        dlg.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                listener.onDone();
            }
        });
        dlg.show();
    }

    /**
     * 可取消的版本更新提示
     */
    public static void showOptionalUpdateDialog(final Context context, final VersionInfo info) {
        // Unlike showUpdateDialog there is no key listener, so back dismisses normally, and the
        // cancel button simply closes the dialog; the update button closes it before the download
        // starts.
        final AffirmCancelDialog dlg = new AffirmCancelDialog(context);
        dlg.setTitleText(info.versionname);
        dlg.setMessage(info.updateDesc);
        dlg.setMessageGravity(Gravity.LEFT);
        dlg.setCancelButton(context.getString(R.string.app_update_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setOkButton(context.getString(R.string.app_update_immediately), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                String fileName = "LoanApp" + info.versionno + ".apk";
                AppUiHelper.downloadApkFile(context, info.downloadUrl, fileName);
            }
        });
        dlg.show();
    }

    /**
     * Reads one Java-serialized object from the app-private file fname, the counterpart of
     * writeObjectToFile with the same name; any failure (missing file, corrupt data, unknown
     * class) is logged and returns null, so callers cannot tell an absent file from a stored null.
     */
    public static Object readObjectFromFile(Context context, String fname) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            fis = context.openFileInput(fname);
            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } catch (Exception e) {
            Logger.error("UITools", "getObject '" + fname + "' error. " + e.toString());
        } finally {
            // Each stream is closed in its own try so a failure closing one does not skip the
            // other.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    /**
     * Replaces the app-private file fname with obj serialized (MODE_PRIVATE overwrites earlier
     * content); obj and everything it references must be Serializable, otherwise the exception is
     * only printed and the truncated file may be left empty or partial.
     */
    public static void writeObjectToFile(Context context, String fname, Object obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(fname, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts clazz for a result; context must really be an Activity, otherwise the cast throws,
     * the exception is printed and nothing starts. FLAG_ACTIVITY_NO_USER_ACTION keeps the caller's
     * onUserLeaveHint from firing for this launch.
     */
    public static void startActivityForResultWithBundle(Context context, Class<?> clazz,
                                                        Bundle bundle, int reqCode) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            ((Activity) context).startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish only takes effect when context is an Activity, and the caller is finished after the
     * new activity has been requested, so the new screen replaces it.
     */
    public static void startActivityWithBundle(Context context, Class<?> clazz, Bundle bundle, boolean finish) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
            if (finish && context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
     * size; the top, right and bottom drawables of the view are cleared.
     */
    public static void setDrawableLeft(Context context, TextView textView, int id) {
        Drawable drawable = context.getResources().getDrawable(id);
        // / 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Toggles dark status-bar icons through a vendor window API reached by reflection: the flag
     * constant is read from a hidden LayoutParams class and setExtraFlags(value, mask) is called
     * with that flag as mask, so passing 0 clears only that bit. Where the class or method is
     * missing, the exception is logged and the window is unchanged.
     */
    public static void setStatusBarDarkXiaomi(boolean bDarkMode, Activity act) {
        Class<? extends Window> clazz = act.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
            method.invoke(act.getWindow(), bDarkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            Logger.warn("XiaoMi", "setStatusBarDarkXiaomi: failed");
        }
    }

    /**
     * Same goal through a hidden int field of WindowManager.LayoutParams: it reads the bit
     * constant and the current flags, sets or clears the bit and reapplies the attributes; it
     * returns true only when every reflective step succeeded.
     */
    public static boolean setStatusBarDarkMeizu(boolean bDarkMode, Activity act) {
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = act.getWindow().getAttributes();
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");

            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit constant is static, hence getInt(null), while the flags field is
            // per-instance and read from lp.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (bDarkMode) {
                // With a bit of 4 and flags of 1, dark mode stores 5 and light mode stores 1
                // again; other bits are never touched.
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            act.getWindow().setAttributes(lp);
            result = true;
        } catch (Exception e) {
            Logger.warn("MeiZu", "setStatusBarDarkMeizu: failed");
        }
        return result;
    }

    /**
     * The tab index is stored in the static AppSettings.retryCount, so setCurrentTab and
     * getCurrentTab share that field with any other code that uses it.
     */
    public static void setCurrentTab(int index) {
        AppSettings.retryCount = index;
    }

    public static int getCurrentTab() {
        return AppSettings.retryCount;
    }

    /**
     * Masks a string for display: type 1 keeps the first and last characters and stars the rest,
     * any other type keeps indices 0 to 2 and 7 onward and stars indices 3 to 6; blank input gives
     * "".
     */
    public static String maskString(String realString, int type) {
        if (TextUtils2.isBlank(realString)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char[] arr = realString.toCharArray();
        int len = arr.length - 1;
        if (type == 1) {
            // len is the last index, so len 1 means two characters and "ab" becomes "a*"; "abcd"
            // (len 3) becomes "a**d" in the loop, and a single "a" stays "a".
            if (len == 1) {
                sb.append(arr[0]).append("*");
                return sb.toString();
            }
            for (int i = 0; i <= len; i++) {
                if (i == 0) {
                    sb.append(arr[i]);
                } else if (i == len) {
                    sb.append(arr[len]);
                } else {
                    sb.append("*");
                }
            }
        } else {
            // An 11-digit "13800001234" becomes "138****1234"; text of 3 characters or fewer comes
            // back unchanged, and "abcde" becomes "abc**".
            for (int i = 0; i <= len; i++) {
                if (i < 3) {
                    sb.append(arr[i]);
                } else if (i > 6) {
                    sb.append(arr[i]);
                } else {
                    sb.append("*");
                }
            }
        }
        return sb.toString();
    }

    /**
     * 按期数（3、6、其他）取费率，计算费用
     */
    public static double getPointFeeCount(double amount, int behindRate) {
        // Three periods use rateMap key 1, six use key 2 and any other count uses key 3; the entry
        // must exist or rate.doubleValue() throws. Fee is amount × rate plus amount / behindRate:
        // 3000 with rate 0.01 over 3 periods gives 30 + 1000 = 1030. A behindRate of 0 divides a
        // double by zero and gives Infinity.
        BigDecimal rate = null;
        if (behindRate == 3) {
            rate = AppConstants.rateMap.get(1);
        } else if (behindRate == 6) {
            rate = AppConstants.rateMap.get(2);
        } else {
            rate = AppConstants.rateMap.get(3);
        }

        double fee = rate.doubleValue() * amount + amount / behindRate;
        return fee;
    }

    /**
     * 拼接带签名的请求地址
     */
    public static String createSignature(String mobile) {
        // The time is captured once because the same value must appear both inside the digest and
        // in the URL. The digest input is the key followed by productId, time and username, each
        // name directly followed by its value, and the URL template is filled with time, mobile,
        // signature and productId in that order.
        String time = String.valueOf(System.currentTimeMillis());
        String productId = AppConstants.productId;
        String key = "YOUR_SIGN_KEY";
        StringBuilder sb = new StringBuilder(key);
        sb.append("productId").append(productId);
        sb.append("time").append(time);
        sb.append("username").append(mobile);
        String signature = CollectionUtils.digest(sb.toString());
        return String.format(ApiUrls.getInstance().getImageCodeUrl(), time, mobile, signature, productId);
    }

    public static int getColorById(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * The APK goes to the upgrade directory when external storage is available, else to the cache
     * directory. An existing file that validates is installed at once with no download; otherwise
     * any leftover file is deleted, the notification and progress dialog are shown and
     * FileDownloader is started, whose callbacks drive both and install on success.
     */
    public static void downloadApkFile(final Context context, final String downloadUrl,
                                       final String targetFileName) {
        String folder = FileUtils.isSdCardAvailable() ? AppSettings.StoragePaths.upgradeDir : context.getCacheDir().getAbsolutePath() + "/";
        FileUtils.createDir(folder);
        final String filePath = folder + targetFileName;

        File file = new File(filePath);
        if (file != null && file.exists() && NetworkUtils.isValidApk(context, filePath)) {
            NetworkUtils.installApk(context, filePath);
        } else {
            if (file != null && file.exists()) {
                file.delete(); // 先删除，再下载
            }
            final UpdateNotifier updateNotifier = new UpdateNotifier(context);
            updateNotifier.showUpdateNotification();
            final DownloadProgressDialog progressDlg = new DownloadProgressDialog(context);
            progressDlg.show();
            FileDownloader downloader = new FileDownloader(downloadUrl, filePath, new ResponseListener() {
                // Only a larger whole percent is pushed on, so repeated events for the same
                // percent do not redraw the dialog and notification and progress never moves
                // backward.
                int lastProgress = 0;

                // Request events arrive on the download thread; the dialog is updated on the main thread.
                final Handler uiHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(final ResponseEvent event, final NetResponse response) {
                    // Every event, including success and errors, goes through this post, so
                    // onEvent always runs on the main looper and lastProgress is touched from one
                    // thread only.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onEvent(event, response);
                        }
                    });
                }

                private void onEvent(ResponseEvent event, NetResponse response) {
                    if (ResponseEvent.PROGRESS == event) {
                        // The division is done in double before scaling: 512 of 2048 bytes gives
                        // 0.25 × 100 = 25.
                        int progress = (int) ((double) response.getCompleteSize() / response.getTotalSize() * 100);
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            progressDlg.setProgress(progress);
                            updateNotifier.updateProgress(progress);
                        }
                    } else if (ResponseEvent.SUCCESS == event) {
                        progressDlg.dismiss();
                        updateNotifier.cancelNotification();
                        // The file is installed only if it validates; otherwise the flow ends
                        // silently after the dialog closes.
                        if (NetworkUtils.isValidApk(context, filePath)) {
                            NetworkUtils.installApk(context, filePath);
                        }
                    } else if (ResponseEvent.ERROR == event || ResponseEvent.NO_NETWORK == event) {
                        // Errors and missing network end the UI the same way; a partial file left
                        // behind fails validation on the next call and is deleted there before a
                        // new download.
                        updateNotifier.cancelNotification();
                        progressDlg.dismiss();
                        ToastUtil.showToast(context, "文件下载失败或不存在");
                    }
                }
            });
            // The method returns right after starting the download; all further results arrive
            // through the listener.
            downloader.execute();
        }
    }

    /**
     * 格式化动态密码的提示语
     *
     * @param content 手机号
     * @return
     */
    public static String formatDynamicCodeHint(Context context, String content) {
        // The last four characters of content fill the resource's placeholder, so "13800001234"
        // gives "1234".
        String last4Digits = TextUtils2.substringFrom(content, content.length() - 4);
        return String.format(context.getString(R.string.base_dynamic_code_success), last4Digits);
    }

    /**
     * Width in pixels of text drawn with the view's current paint (font and size); null or empty
     * text gives 0, and ellipsizeText calls it once for each prefix.
     */
    public static float measureTextWidth(String text, TextView textView) {
        float width = 0;
        if (text == null || "".equals(text))
            return 0;
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        width = paint.measureText(text);
        return width;
    }

    /**
     * 优化电话号码，+86、0086、86 去掉只留11位数字
     */
    public static String stripPhonePrefix(String mobile) {
        // Length and prefix must match together: "+8613800001234" (14 characters) becomes
        // "13800001234", while a prefixed number of another length is returned unchanged; mobile
        // must be non-null.
        if (mobile.length() == 13 && mobile.startsWith("86")) {
            mobile = mobile.substring(2, mobile.length());
        } else if (mobile.length() == 14 && mobile.startsWith("+86")) {
            mobile = mobile.substring(3, mobile.length());
        } else if (mobile.length() == 15 && mobile.startsWith("0086")) {
            mobile = mobile.substring(4, mobile.length());
        }
        return mobile;
    }

    /**
     * 输入行不超过指定宽度时，使用省略号显示
     */
    public static String ellipsizeText(String originText, TextView textView) {
        // Grows a prefix one character at a time until its measured width exceeds the view's
        // width, then drops two characters of that prefix and adds "..."; text that fits is
        // returned whole. The view must be laid out, since its width is 0 before layout.
        String text = "";
        try {
            float width = textView.getWidth();
            boolean exceed = false;
            for (int i = 1; i <= originText.length(); ++i) {
                text = originText.substring(0, i);
                if (measureTextWidth(text, textView) > width) {
                    exceed = true;
                    break;
                }
            }
            if (exceed && width > 0) {
                // If "Hello world" first overflows at "Hello w", the result is "Hello...". If the
                // very first character overflows, the end index is negative, substring throws and
                // the catch returns the original text.
                text = text.substring(0, text.length() - 2) + "...";
            }
            return text;
        } catch (Exception e) {
            return originText;
        }
    }

    /**
     * 让光标移到尾部
     */
    public static void moveCursorToEnd(EditText text) {
        text.setSelection(text.getText().length());
    }

    /**
     * 去掉列表分割线、选中背景、边缘渐变和滚动条
     */
    public static void setupPlainListView(ListView listView) {
        // A cache color hint of 0 keeps the scrolling cache transparent so the list background
        // shows while scrolling.
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Resets the stored counter of every SMS verification scenario below to 0 in ConfigManager;
     * the key names are the only link to code that reads them.
     */
    public static void clearSmsCounters() {
        //注册时获取验证码
        ConfigManager.put("sms_register", 0);
        //登录时获取验证码
        ConfigManager.put("sms_login", 0);
        //找回密码时获取验证码
        ConfigManager.put("sms_find_password", 0);
        //修改密码时获取验证码
        ConfigManager.put("sms_modify_password", 0);
        //修改手机号原手机时获取验证码
        ConfigManager.put("sms_modify_mobile_old", 0);
        //修改手机号新手机时获取验证码
        ConfigManager.put("sms_modify_mobile_new", 0);
        //修改提现密码时获取验证码
        ConfigManager.put("sms_modify_withdrawal_password", 0);
        //申请提现密码时获取验证码
        ConfigManager.put("sms_apply_withdrawal_password", 0);
        // 设置运营商服务密码时获取的验证码
        ConfigManager.put("sms_operator_password", 0);
    }

    /**
     * 与关键字相同的项文字变为蓝色，其余为灰色
     */
    public static void highlightSelectedTab(String keyword, ArrayList<View> views) {
        // Every element must be a TextView or the cast throws; every view whose text equals
        // keyword exactly gets the highlight color, so duplicates are all highlighted, and keyword
        // must be non-null.
        int childSize = views.size();
        if (childSize == 0) return;
        for (int i = 0; i < childSize; i++) {
            TextView mText = (TextView) views.get(i);
            String text = mText.getText().toString();
            if (keyword.equals(text)) {
                mText.setTextColor(Color.parseColor("#42A4FF"));
            } else {
                mText.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    /**
     * Same coloring as highlightSelectedTab, applied to the list that adapter.b() returns.
     */
    public static void highlightWheelItem(String keyword, kankan.wheel.widget.a.b adapter) {
        ArrayList<View> views = adapter.b();
        int childSize = views.size();
        if (childSize == 0)
            return;
        for (int i = 0; i < childSize; i++) {
            TextView mText = (TextView) views.get(i);
            String text = mText.getText().toString();
            if (keyword.equals(text)) {
                mText.setTextColor(Color.parseColor("#42A4FF"));
            } else {
                mText.setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    /**
     * If no app can handle the URI, startActivity throws ActivityNotFoundException, which reaches
     * the caller.
     */
    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 检查App设置页面Even意图
     */
    public static Intent createAppSettingsIntent(Context context) {
        // NEW_TASK allows starting this from a non-Activity context. API 9 and later use the
        // application-details settings action with a package URI; older versions open the settings
        // component directly, passing the package name as an extra, so every SDK level gets an
        // intent.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent
                    .setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package",
                    context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        return localIntent;
    }

    /**
     * 发送首页刷新状态
     */
    public static void sendHomeUpdateBroadcast(Context context, int homeType) {
        // Any receiver registered for this action gets homeType under the key "home_type".
        Intent intent = new Intent();
        intent.setAction("com.evsania.hcreditlow.HOME_UPDATE_STATUS");
        intent.putExtra("home_type", homeType);
        context.sendBroadcast(intent);
    }

    /**
     * 清除用户信息子表
     */
    public static void clearUserData() {
        // The deletions run on a new thread so database work stays off the caller's thread, and
        // the method returns before they finish. Each step reads UserContext.getUser() again, so
        // the user must still be set while the thread runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 1.删除 IDCard相关信息
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                // 2.删除 银行卡表相关信息
                BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                // 3.删除 地址表相关信息
                AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                // 4.删除 联系人表相关信息
                ContactRecord.deleteAll(ContactRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                // 5.删除 图片表相关信息
                MediaRecord.deleteAll(MediaRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                // 6.清除用户ID卡是否识别成功标记
                ConfigStore.getInstance().remove("IS_ID_CARD_FINISH");
                // 7.清除活体认证是否成功标记
                ConfigStore.getInstance().remove("IS_LIVE_BODY_FINISH");
            }
        }).start();
    }

    /**
     * 判断手机号码（去掉国家码后）是否为运营商虚拟号，正常手机号返回 false
     * 13位数目开头是86
     * 14位数目开头是+86
     * 15位数目开头是0086
     *
     * @param mobile 可能带国家码前缀的手机号
     * @return
     */
    public static boolean isMobileNumber(String mobile) {
        // Strips a 86, +86 or 0086 prefix when length and prefix both match, otherwise checks the
        // number as given; the result is isVirtualNumber's, so true means a virtual number.
        if (mobile.length() == 13) {
            String prefix = mobile.substring(0, 2);
            if (prefix.equals("86")) {
                mobile = mobile.substring(2, mobile.length());
                return isVirtualNumber(mobile);
            }
        } else if (mobile.length() == 14) {
            String prefix = mobile.substring(0, 3);
            if (prefix.equals("+86")) {
                mobile = mobile.substring(3, mobile.length());
                return isVirtualNumber(mobile);
            }
        } else if (mobile.length() == 15) {
            String prefix = mobile.substring(0, 4);
            if (prefix.equals("0086")) {
                mobile = mobile.substring(4, mobile.length());
                return isVirtualNumber(mobile);
            }
        }
        return isVirtualNumber(mobile);
    }

    public static boolean isVirtualNumber(String mobile) {
        // With no configured list a number is virtual only when the whole string is 11 digits
        // starting with 17. Otherwise its first three characters are compared to the
        // comma-separated list, entries untrimmed: "170,171" matches "17000001234" but not
        // "17200001234". mobile needs at least three characters.
        String vNumbers = ConfigManager.getString("virtual_number_list");
        boolean containV = false;
        if (TextUtils2.isBlank(vNumbers)) {
            String regex = "1[7]{1}\\d{9}";
            containV = mobile.matches(regex);
        } else {
            String[] vNumbersArray = vNumbers.split(",");
            String virtualNumber = mobile.substring(0, 3);
            for (String s : vNumbersArray) {
                if (virtualNumber.equals(s)) {
                    containV = true;
                    break;
                }
            }
        }
        return containV;
    }

    /**
     * 密码字符串加盐加密
     */
    public static String hashWithSalt(String clear) {
        //将入参的数字串做加密
        String cipher = CollectionUtils.digest(clear);
        //将加密后的密文再拼接上固定的字符串,进行二次加密
        return CollectionUtils.digest("YOUR_PASSWORD_SALT" + cipher);
    }
}
