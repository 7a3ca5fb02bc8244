/*
 * Runs the app's main screen: a title fragment, a tab bar fragment and a content frame that shows
 * one of four fragments held in a list, where slot 0 is a home fragment rebuilt from server
 * status. Results reach it as handler messages in onMessage, through a broadcast receiver, or as
 * one-shot flags in ConfigStore that other screens set and this activity reads and removes in
 * onCreate, onResume and onNewIntent. checkLklNextStep asks the home service to reload status.
 * updateHomeStatus then builds a new home fragment and uses the pendingRoute field to choose which
 * tab to show. Around this it shows dialogs for location access, app updates, forced messages,
 * offline and maintenance notices, and full-screen operations ads.
 */
package com.evsania.hcreditlow.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.reyun.sdk.TrackingIO;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.activity.fragment.tab.LimitFragment;
import com.evsania.hcreditlow.activity.fragment.tab.MeFragment;
import com.evsania.hcreditlow.activity.fragment.tab.OpenBoxFragment;
import com.evsania.hcreditlow.activity.fragment.tab.TabFragment;
import com.evsania.hcreditlow.activity.fragment.tab.TitleFragment;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.dao.AdvertRecord;
import com.evsania.hcreditlow.dao.ForceMsg;
import com.evsania.hcreditlow.dao.OperationsAdRecord;
import com.evsania.hcreditlow.dao.OperationsAdTipsRecord;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.model.HomeStatusInfo;
import com.evsania.hcreditlow.model.NotifyInfo;
import com.evsania.hcreditlow.model.VersionInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.NetResponse;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.net.base.ResponseListener;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.net.http.download.FileDownloader;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.util.ToastUtil;
import com.evsania.hcreditlow.receiver.BatteryReceiver;
import com.evsania.hcreditlow.service.DeviceService;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.DensityUtils;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.GpsPermissionDialog;
import com.evsania.statissdk.core.StatisApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BasicFragmentActivity implements TabFragment.TabSelectCallback, TitleFragment.TitleCallback {

    /**
     * Content fragments in tab order: 0 home, 1 OpenBoxFragment, 2 LimitFragment, 3 MeFragment.
     * Slots 0 and 2 are replaced as status changes, so code reads them by position instead of
     * keeping its own references.
     */
    private ArrayList<BaseHomeFragment> fragments;
    /**
     * Most recently built home fragment; the paths that rebuild it also write it into slot 0 of
     * fragments.
     */
    private BaseHomeFragment homeFragment;
    private TabFragment tabFragment;
    /**
     * Fragment last passed to setHomeFragment; onKeyDown checks it to decide whether
     * OpenBoxFragment gets the back press first.
     */
    private Fragment currentFragment;
    private TitleFragment titleFragment;

    /**
     * Status read by restoreHomeStatus; only set there.
     */
    private HomeStatusInfo homeStatusInfo;
    /**
     * Dialogs are kept in fields so a repeated notice reuses the instance already built instead of
     * stacking another one.
     */
    private AffirmDialog offlineDialog;
    private AffirmDialog maintainDialog;
    private GpsPermissionDialog gpsDialog;
    private AffirmCancelDialog permissionDialog;//没有位置权限，提示弹窗

    /**
     * Service used to reload home status and to submit tab counts.
     */
    private HomeView lklService;
    /**
     * Service used by SYSUPDATE notices, by notice loading and by push ID reporting.
     */
    private CommonService2 pushService;

    /**
     * Simple class name of the home fragment; onTabSelected(1) compares it with the fragment in
     * the frame to skip replacing a home fragment that is already shown.
     */
    private String currentFragmentName = "";
    /**
     * Type passed to FragmentNavigator.createHomeFragment for the default home; message 10000 sets
     * it to 4, while message 20000 and goToLogin set it back to 1.
     */
    private int homeType = 1;
    /**
     * Zero-based position in fragments of the tab picked in onTabSelected (tab 1 gives 0, tab 4
     * gives 3); setTitle passes it to TitleFragment and message 1610612739 checks it for the home
     * tab.
     */
    private int tabIndex;

    /**
     * Set while a version check started by a SYSUPDATE notice is running, so repeated notices
     * start no more checks; cleared when the result or the error message arrives.
     */
    private boolean searchingUpdate = false;
    /**
     * Set once checkAppUpdate finds a newer version with promptRate 0; onTabSelected(1) then
     * allows the operations ad when IS_OPERATE_SHOW is set.
     */
    private boolean hasMandatoryUpdate = false;


    private BatteryReceiver batteryReceiver;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms exits.
     * Shared by exitApp and the system update dialog's key listener, and only that listener resets
     * it to 0.
     */
    private long lastBackPressTime = 0;

    /**
     * 路由跳转指令
     */
    private int pendingRoute = -1;

    /**
     * Lets onWindowFocusChanged run its offline fallback only on the first focus gain.
     */
    private boolean firstFocus = true;

    /**
     * initFragments runs first because handleNotify and the status code read tabFragment and
     * fragments. A notice saved under NOTIFY_INFO is handled with shouldReload true and then
     * removed so it is not replayed; only when none is waiting does create reload status, check
     * for an update and start device collection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initFragments();
        checkLocationPermission();
        registerReceivers();

        NotifyInfo notifyInfo = ConfigStore.getInstance().getTyped("NOTIFY_INFO", NotifyInfo.class);
        if (notifyInfo != null) {
            handleNotify(notifyInfo, true);
            ConfigStore.getInstance().remove("NOTIFY_INFO");
        } else {
            checkLklNextStep();
            checkAppUpdate();
            startDeviceCollect();
        }

        Logger.debug("MainActivity", " -->ScreenDensity：" + DensityUtils.getScreenDensity(this) + "，-->ScreenWidth：" + AppConstants.screenWidth + "，-->ScreenHeight：" + AppConstants.screenHeight);

        // The welcome advert and forced message checks run on every create, whether or not a
        // notice was waiting.
        checkWelcomeAdvert();
        checkForceMessage();
    }

    /**
     * setIntent keeps getIntent in line with the latest launch. A notice in the new intent is
     * handled without shouldReload, then any status stored under HOME_STATUS_INFO is applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            NotifyInfo notifyInfo = (NotifyInfo) intent.getSerializableExtra("notifyInfo"); //取出对象
            if (notifyInfo != null) {
                handleNotify(notifyInfo, false);
            }
        }
        restoreHomeStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If GPS was turned on while the GPS dialog was open, for example after coming back from
        // the location settings, the dialog is closed and message 1000008 goes on to the location
        // permission step.
        if (NetworkUtils.isGpsEnabled(this)) {
            if (gpsDialog != null && gpsDialog.isShowing()) {
                gpsDialog.dismiss();
                sendEmptyMessage2(1000008);
            }
        }

        // One-shot flag asking to land on tab 3: onTabSelected swaps the content and
        // setSelectedTab moves the tab bar to match.
        if (ConfigStore.getInstance().getBoolean("IS_LIMIT_TO_TEMPLATE")) {
            ConfigStore.getInstance().remove("IS_LIMIT_TO_TEMPLATE");
            onTabSelected(3);
            tabFragment.setSelectedTab(3);
        }

        // restoreHomeStatus removes the entry it applies, so a resume that follows onNewIntent
        // does not apply the same status twice.
        restoreHomeStatus();
        checkPendingNotification();

        // Set by onMessage when a status result arrived while another activity was on top, so the
        // ad is shown when this screen comes back.
        if (ConfigStore.getInstance().getBoolean("IS_NEW_OPERATE_MESSAGE")) {
            ConfigStore.getInstance().remove("IS_NEW_OPERATE_MESSAGE");
            showOperationsAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on the first focus gain. With no network, a HomeStatusInfo read back from
        // HomeStatusInfo.dat is applied so the home tab shows the last saved state; any other
        // object from the file is ignored.
        if (hasFocus && firstFocus) {
            firstFocus = false;

            boolean isNetworkOk = NetworkUtils.isNetworkAvailable(this);
            if (!isNetworkOk) {
                Object bufferedObj = AppUiHelper.readObjectFromFile(this, "HomeStatusInfo.dat");
                if (bufferedObj != null && bufferedObj instanceof HomeStatusInfo) {
                    HomeStatusInfo bufferedHomeStatus = (HomeStatusInfo) bufferedObj;
                    updateHomeStatus(bufferedHomeStatus);
                }
            }
        }
    }


    @Override
    protected void initView() {
        // Looks up the home and push services from ServiceRegistry for the status, notice and tab
        // count code below.
        lklService = ServiceRegistry.getService(HomeView.class);
        pushService = ServiceRegistry.getService(CommonService2.class);
    }

    /**
     * Both receivers are unregistered in onDestroy. The battery receiver is built once and reused;
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so it receives the current battery state right
     * after registering.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evsania.hcreditlow.HOME_UPDATE_STATUS");
        registerReceiver(homeUpdateReceiver, filter);

        if (batteryReceiver == null) batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * 首页状态更新广播接收者
     */
    private BroadcastReceiver homeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.evsania.hcreditlow.HOME_UPDATE_STATUS".equals(intent.getAction())) {
                // Maps home_type to an action: 9 sets pendingRoute to 9 and reloads, 3 reloads and
                // resets the tab bar and title to home, 2, 4, 5, 7 and 8 go on as handler messages
                // 20000, 10000, 30000, 4444444 and 5555555, and any other value, including a
                // missing extra (-1), only reloads. Example: home_type 5 posts 30000, which sets
                // pendingRoute to 5 so the next status result shows the home tab.
                int homeType = intent.getIntExtra("home_type", -1);
                if (homeType == 9) {
                    pendingRoute = 9;
                    checkLklNextStep();
                } else if (homeType == 3) {
                    checkLklNextStep();
                    tabFragment.setSelectedTab(1);
                    titleFragment.showRightIcon();
                    setTitle(1, "");
                } else if (homeType == 2) {
                    // Message 20000 rebuilds the default home fragment; the right title icon is
                    // hidden here, before that message is handled.
                    sendEmptyMessage2(20000);
                    titleFragment.hideRightIcon();
                } else if (homeType == 4) {
                    sendEmptyMessage2(10000);
                } else if (homeType == 5) {
                    sendEmptyMessage2(30000);
                } else if (homeType == 7) {
                    sendEmptyMessage2(4444444);
                } else if (homeType == 8) {
                    sendEmptyMessage2(5555555);
                } else {
                    checkLklNextStep();
                }
            }
        }
    };

    /**
     * 检测推送消息
     */
    private void checkPendingNotification() {
        // Reloads only when is_has_notification is set and the tab bar reports index 0. The flag
        // is cleared only in that case, so a notification that arrives while another tab is
        // selected waits until this runs again with index 0.
        boolean hasNotification = ConfigManager.getBoolean("is_has_notification", false);
        if (hasNotification) {
            if (tabFragment.getSelectedIndex() == 0) {
                checkLklNextStep();
                ConfigManager.put("is_has_notification", false);
            }
        }
    }

    /**
     * 检测应用升级
     */
    private void checkAppUpdate() {
        Object obj = ConfigStore.getInstance().get("UPDATE_VERSION_INFO");
        if (obj != null && obj instanceof VersionInfo) {
            VersionInfo versionInfo = (VersionInfo) obj;
            // versionno must parse as an int; it is compared with the installed version code.
            int currentVersion = Integer.parseInt(versionInfo.versionno);
            int localVersion = NetworkUtils.getVersionCode(this);
            if (currentVersion > localVersion) {
                // promptRate 0 shows the dialog on every call and marks the update mandatory, -1
                // never shows it, and any other value N shows it until app_update_tip_count
                // reaches N. Example: promptRate 3 shows it on the first three calls, reading
                // counts 0, 1 and 2 and storing 1, 2 and 3.
                if (versionInfo.promptRate == 0) {
                    showUpdateDialog(versionInfo);
                    hasMandatoryUpdate = true;
                } else if (versionInfo.promptRate != -1) {
                    int count = ConfigManager.getInt("app_update_tip_count", 0);
                    if (count < versionInfo.promptRate) {
                        showUpdateDialog(versionInfo);
                        ConfigManager.put("app_update_tip_count", ++count);
                    }
                }
            }
        }
    }

    /**
     * 检查开始界面
     */
    private void checkWelcomeAdvert() {
        // Takes the first AdvertRecord with appPlace 1. For adverttype 0 it downloads again when
        // the advert URL differs, ignoring case, from the URL stored under welcome_credit_adv, or
        // when the cached file is missing. The stored URL is updated only after a successful
        // download, so a failed one is retried on the next create.
        String welcomeUrl = ConfigManager.getString("welcome_credit_adv");
        List<AdvertRecord> list = AdvertRecord.find(AdvertRecord.class, "appPlace = ?", String.valueOf(1));
        if (list != null && list.size() > 0) {
            AdvertRecord record = list.get(0);
            if (record.adverttype == 0) {
                String welcomeCreditAdv = record.adverturl;
                if (!welcomeCreditAdv.equalsIgnoreCase(welcomeUrl) || !new File(AppSettings.StoragePaths.imageCacheDir + "welcome_credit_adv").exists()) {
                    downloadWelcomeAdvert(welcomeCreditAdv);
                }
            }
        }
    }
    /**
     * 检测强制消息
     */
    private void checkForceMessage() {
        // Only the first ForceMsg row is checked. With promptrate 0 and non-blank content it opens
        // the system update dialog, which sets IS_SYSTEM_UPDATE_SHOW and so holds back update
        // dialogs and operations ads while that flag stays in ConfigStore.
        List<ForceMsg> forceMsgs = ForceMsg.listAll(ForceMsg.class);
        if (forceMsgs != null && forceMsgs.size() > 0) {
            ForceMsg forceMsg = forceMsgs.get(0);
            if (forceMsg.promptrate == 0 && TextUtils2.isNotBlank(forceMsg.content)) {
                showSystemUpdateDialog(forceMsg.content, forceMsg.title);
            }
        }
    }

    /**
     * 下载 welcome_credit_adv
     */
    private void downloadWelcomeAdvert(final String url) {

        // Creates the cache directory when needed so the downloader has a place to write.
        File imageDir = new File(AppSettings.StoragePaths.imageCacheDir);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        final File imageFile = new File(imageDir, "welcome_credit_adv");
        // An existing file is replaced with an empty one before the download; an IOException is
        // only printed and the download still starts.
        try {
            if (imageFile.exists()) {
                imageFile.delete();
                imageFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileDownloader downloader = new FileDownloader(url, imageFile.getPath(), new ResponseListener() {
            @Override
            public void onResponse(ProtocolType.ResponseEvent responseEvent, NetResponse response) {
                // Only final events are acted on: success stores the URL so checkWelcomeAdvert
                // skips the next download, while error or cancel deletes the file so the
                // missing-file check causes a retry.
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        Logger.info("MainActivity", "welcome广告下载成功");
                        ConfigManager.put("welcome_credit_adv", (Object) url);
                    } else if (ProtocolType.ResponseEvent.ERROR == responseEvent
                            || ProtocolType.ResponseEvent.CANCEL == responseEvent) {
                        imageFile.delete();
                    }
                }
            }
        });
        downloader.execute();
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // With GPS off it shows a dialog, built once and reused, that opens the location settings;
        // onResume closes it and goes on once GPS is on. With GPS on it asks for
        // ACCESS_FINE_LOCATION with request code 1, or starts the device service at once if access
        // is already granted.
        boolean openGps = NetworkUtils.isGpsEnabled(this);
        if (!openGps) {
            if (gpsDialog == null) {
                gpsDialog = new GpsPermissionDialog(this);
                gpsDialog.setCancelButton(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gpsDialog.dismiss();
                    }
                });
                gpsDialog.setOpenGpsButton(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Falls back to the general settings screen when no activity handles the
                        // location settings action.
                        try {
                            startActivityForResult(intent, 111);
                        } catch (ActivityNotFoundException e) {
                            intent.setAction(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 111);
                        }
                    }
                });
            }
            gpsDialog.show();
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                startDeviceService();
            }
        }
    }


    /**
     * 启动设备服务
     */
    private void startDeviceService() {
        // Starts DeviceService with do_type 5; callers reach it once ACCESS_FINE_LOCATION is
        // granted.
        Intent intent = new Intent(this, DeviceService.class);
        intent.setAction("com.evsania.hcreditlow.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", 5);
        startService(intent);
    }

    /**
     * 启动收集数据
     */
    private void startDeviceCollect() {
        // Starts DeviceService with do_type 7 for a logged-in user only; called from onCreate when
        // no notice is waiting and after a stored status is restored.
        if (UserContext.isLoggedIn()) {
            Intent intent = new Intent(MainActivity.this, DeviceService.class);
            intent.setAction("com.evsania.hcreditlow.action.device.SERVICE_TYPE");
            intent.putExtra("do_type", 7);
            startService(intent);
        }
    }


    /**
     * The home fragment is built from homeType and put at slot 0. On this first call setTitle only
     * creates and attaches the TitleFragment, and the content frame starts on the home fragment
     * before the tab bar is attached.
     */
    void initFragments() {
        fragments = new ArrayList<>();
        homeFragment = FragmentNavigator.createHomeFragment(homeType);
        currentFragmentName = homeFragment.getClass().getSimpleName();
        fragments.add(homeFragment);
        fragments.add(new OpenBoxFragment());
        fragments.add(new LimitFragment());
        fragments.add(new MeFragment());
        setTitle(1, "");
        setHomeFragment(fragments.get(0));
        initTabFragment();
    }

    /**
     * 初始化TabFragment
     */
    public void initTabFragment() {
        // TabFragment is created once; calling this again attaches the same instance to frame_tab
        // again.
        if (tabFragment == null) {
            tabFragment = new TabFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_tab, tabFragment).commitAllowingStateLoss();
    }

    @Override
    public void onTitleRightClick() {
        // Tapping the right title icon does nothing for a user who is not logged in.
        if (UserContext.isLoggedIn()) {
            FragmentNavigator.startActivity(this, MessageActivity.class, 2);
        }
    }

    /**
     * index is the one-based tab number (1 home to 4 me) and the tabIndex field the zero-based
     * position in fragments. Each branch returns early when the frame already holds that tab's
     * fragment class, so the fragment is not replaced. Titles for tabs 2 to 4 come from
     * AppConstants when not blank, otherwise from string resources; any other index shows slot 0
     * with theme 2 and an empty title.
     */
    @Override
    public void onTabSelected(int index) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_home);
        String title = "";
        tabIndex = 0;
        int themeType = 1;
        if (index == 1) {
            checkPendingNotification();//检测推送消息
            tabIndex = 0;
            // The home branch compares with currentFragmentName instead of a fixed class because
            // the home fragment's class depends on status.
            if (fragment != null && currentFragmentName.equals(fragment.getClass().getSimpleName())) {
                return;
            } else {
                currentFragmentName = fragments.get(tabIndex).getClass().getSimpleName();
            }
            title = "";
            themeType = 1;
            titleFragment.showRightIcon();

            // The operations ad is shown on the home tab only when a mandatory update was found
            // and IS_OPERATE_SHOW is set; the flag is then removed so it shows once.
            if (hasMandatoryUpdate && ConfigStore.getInstance().getBoolean("IS_OPERATE_SHOW")) {
                showOperationsAd();
                ConfigStore.getInstance().remove("IS_OPERATE_SHOW");
            }

        } else if (index == 2) {
            tabIndex = 1;
            if (fragment != null && fragment.getClass().getSimpleName().equals("OpenBoxFragment")) {
                return;
            }
            title = TextUtils2.isNotBlank(AppConstants.openBoxTabTitle) ? AppConstants.openBoxTabTitle : getString(R.string.tab_mh_head_lable);
            themeType = 2;
            titleFragment.hideRightIcon();

        } else if (index == 3) {
            tabIndex = 2;
            if (fragment != null && fragment.getClass().getSimpleName().equals("LimitFragment")) {
                return;
            }
            title = TextUtils2.isNotBlank(AppConstants.limitTabTitle) ? AppConstants.limitTabTitle : getString(R.string.tab_limit_lable);
            themeType = 2;
            titleFragment.hideRightIcon();
        } else if (index == 4) {
            tabIndex = 3;
            if (fragment != null && fragment.getClass().getSimpleName().equals("MeFragment")) {
                return;
            }
            title = TextUtils2.isNotBlank(AppConstants.meTabTitle) ? AppConstants.meTabTitle : getString(R.string.tab_me_label);
            themeType = 2;
            titleFragment.hideRightIcon();
        } else {
            themeType = 2;
        }
        setTitle(themeType, title);
        setHomeFragment(fragments.get(tabIndex));
    }

    /**
     * The first call only creates and attaches the TitleFragment and drops themeType and title;
     * later calls pass both with the current tabIndex field.
     */
    public void setTitle(int themeType, String title) {
        if (titleFragment == null) {
            titleFragment = new TitleFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_title, titleFragment).commitAllowingStateLoss();
        } else {
            titleFragment.setTitle(themeType, title, tabIndex);
        }
    }

    /**
     * Dispatches on msg.what in two chains: the first handles home rebuilds and status results,
     * the second update checks, push and notice messages, location and tab counts. A message
     * matches at most one branch in each chain.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        if (msg.what == 20000) {
            // Rebuilds the default home fragment into slot 0 without showing it; it appears the
            // next time slot 0 is shown.
            homeType = 1;
            homeFragment = FragmentNavigator.createHomeFragment(homeType);
            if (homeFragment != null) {
                fragments.set(0, homeFragment);
            }

        } else if (msg.what == 10000) {
            // home_status and homeType are set to 4 while the fragment shown is built with type
            // 41; loadHomeFragment also selects the home tab.
            ConfigManager.put("home_status", 4);
            homeType = 4;
            loadHomeFragment(41);

        } else if (msg.what == 30000) {
            // Messages 30000 and 4444444 only set a route and reload; the tab change happens in
            // updateHomeStatus when the status result comes in.
            pendingRoute = 5;
            checkLklNextStep();

        } else if (msg.what == 4444444) {
            pendingRoute = 7;
            checkLklNextStep();
        } else if (msg.what == 1610612739) {
            // Status result: msg.obj is applied when present. On the home tab the operations ad is
            // shown now if this activity is on top, otherwise IS_NEW_OPERATE_MESSAGE is set so
            // onResume shows it.
            HomeStatusInfo statusInfo = (HomeStatusInfo) msg.obj;
            if (statusInfo != null) updateHomeStatus(statusInfo);
            if (tabIndex == 0) {
                if (isTopActivity()) {
                    showOperationsAd();//检测运营广告有没有数据显示广告
                }else {
                    ConfigStore.getInstance().put("IS_NEW_OPERATE_MESSAGE", true);
                }


            }
        } else if (msg.what == 1610612740) {
            Logger.error("MainActivity", "--> 查询首页状态码错误");
            // On a status error the home frame shows fragment type 14.
            loadHomeFragment(14);
        } else if (msg.what == 5555555) {
            // Shows home type 4 at once, then reloads status.
            loadHomeFragment(4);
            checkLklNextStep();
        }

        if (msg.what == 268435467) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // With retcode 200 a null parsed version means the app is current; otherwise the
            // dialog is shown unless promptRate is -1. Success, failure and the error message
            // below all clear searchingUpdate so another SYSUPDATE notice can start a check.
            if (200 == result.retcode) {
                ResultItem data = (ResultItem) result.data.get("data");
                VersionInfo version = HomeDataParser.parseVersionInfo(data);
                if (version == null) {
                    showToast("您已是最新版本，无需升级");
                } else {
                    if (version.promptRate == 0) {
                        showUpdateDialog(version);
                    } else if (version.promptRate != -1) {
                        showUpdateDialog(version);
                    }
                }
            } else {
                showToast(result.msg);
            }
            searchingUpdate = false;
        } else if (msg.what == 268435468) {
            showToast(R.string.base_server_error_tip);
            searchingUpdate = false;
        } else if (msg.what == 268435479) {
            pushService.loadNotices();
        } else if (msg.what == 268435477) {
            Logger.debug("MainActivity", "--> 个推更新成功");
        } else if (msg.what == 268435478) {
            Logger.debug("MainActivity", "--> 个推更新失败");

        } else if (msg.what == 3333333) {
            // Messages 3333333 and 1111111 both carry a NotifyInfo and handle it without a status
            // reload.
            NotifyInfo notifyInfo = (NotifyInfo) msg.obj;
            if (notifyInfo != null) {
                handleNotify(notifyInfo, false);
            }
        } else if (msg.what == 1111111) {
            NotifyInfo notifyInfo = (NotifyInfo) msg.obj;
            if (notifyInfo != null) {
                handleNotify(notifyInfo, false);
            }
        } else if (msg.what == 6666666) {
            // Routes back to the current tab: getSelectedIndex() + 1 gives the one-based route
            // that updateHomeStatus switches on; for example a selected index of 2 gives route 3,
            // the limit tab.
            pendingRoute = tabFragment.getSelectedIndex() + 1;
            checkLklNextStep();
        } else if (msg.what == 1000008) {
            // Repeats the location permission step after GPS was turned on.
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                startDeviceService();
            }

        } else if (msg.what == 8888888) {
            Object obj = msg.obj;
            // Only a String payload is reported as the client ID; other payloads are ignored.
            if (obj != null && obj instanceof String) {
                String clientID = obj.toString();
                pushService.reportPushId(clientID);
            }
        } else if (msg.what == 268435482) {
            Logger.debug("MainActivity", "push 回掉服务器正常");
        } else if (msg.what == 268435483) {
            Logger.debug("MainActivity", "push 回掉服务器错误");

        } else if (msg.what == 9999999) {
            // Carries a one-based tab number for recordTabNumber.
            if (msg.obj != null && msg.obj instanceof Integer) {
                recordTabNumber((int) msg.obj);
            }
        }

    }

    /**
     * 跳转首页的logic
     *
     * @param homeStatusInfo
     */
    public void updateHomeStatus(HomeStatusInfo homeStatusInfo) {
        //记录首页子状态码
        ConfigManager.put("home_status", homeStatusInfo.subStauts);

        // Chooses the home fragment type: status 2 with an errorList gives 5, status 4 with
        // askStatus EXPIRED gives 15, status 13 with an overdue repayment gives 18, and anything
        // else uses the status itself, with an isOverdue argument added for 17. Example: status 13
        // without an overdue repayment builds type 13.
        if (homeStatusInfo.status == 2
                && homeStatusInfo.fefuse != null
                && homeStatusInfo.fefuse.errorList != null) {

            homeFragment = FragmentNavigator.createHomeFragment(5);

        } else if (homeStatusInfo.status == 4
                && !TextUtils2.isBlank(homeStatusInfo.askStatus)
                && homeStatusInfo.askStatus.equals("EXPIRED")) {
            /**
             * 授信过期
             */
            homeFragment = FragmentNavigator.createHomeFragment(15);
        } else if ((homeStatusInfo.status == 13) && (homeStatusInfo.repayment != null && homeStatusInfo.repayment.isOverdueing)) {
            /**
             * 逾期借款
             */
            homeFragment = FragmentNavigator.createHomeFragment(18);

        } else {
            homeFragment = FragmentNavigator.createHomeFragment(homeStatusInfo.status);
            if (17 == homeStatusInfo.status) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOverdue", true);
                homeFragment.setArguments(bundle);
            }

        }
        // The new home fragment and the limit fragment both get the status; the home fragment
        // takes slot 0 but is only shown by one of the switchTab calls below.
        homeFragment.setHomeStatusInfo(homeStatusInfo);
        fragments.set(0, homeFragment);
        fragments.get(2).setHomeStatusInfo(homeStatusInfo);

        // Route 9, set by restoreHomeStatus and home_type 9, also replaces the limit fragment with
        // a new one carrying the status, then picks the tab from the first of IS_HOME_LOGIN,
        // IS_GET_MONEY_LOGIN and IS_LIMIT_LOGIN that is set, or the me tab when none is. The flag
        // found is removed.
        if (pendingRoute == 9) {
            pendingRoute = -1;
            LimitFragment limitFragment = new LimitFragment();
            limitFragment.setHomeStatusInfo(homeStatusInfo);
            fragments.set(2, limitFragment);

            if (ConfigStore.getInstance().getBoolean("IS_HOME_LOGIN")) {
                ConfigStore.getInstance().remove("IS_HOME_LOGIN");
                switchTab(0, 1, true);
                // switchTab has already set this title; these calls pass the same theme and text
                // again.
                setTitle(1, "");
            } else if (ConfigStore.getInstance().getBoolean("IS_GET_MONEY_LOGIN")) {
                ConfigStore.getInstance().remove("IS_GET_MONEY_LOGIN");
                switchTab(1, 2, false);
                setTitle(2, getString(R.string.tab_mh_head_lable));
            } else if (ConfigStore.getInstance().getBoolean("IS_LIMIT_LOGIN")) {
                ConfigStore.getInstance().remove("IS_LIMIT_LOGIN");
                switchTab(2, 3, false);
                setTitle(2, getString(R.string.tab_limit_lable));
            } else {
                switchTab(3, 4, false);
                setTitle(2, getString(R.string.tab_me_label));
            }
        } else if (pendingRoute == 5) {
            pendingRoute = -1;
            switchTab(0, 1, true);
        } else if (pendingRoute == 7) {
            switchTab(0, 1, true);
        } else {
            // Routes 2 to 4 open that one-based tab; any other value, including -1, opens home,
            // and the route is cleared after.
            if (pendingRoute == 4) {
                switchTab(3, 4, false);
            } else if (pendingRoute == 2) {
                switchTab(1, 2, false);
            } else if (pendingRoute == 3) {
                switchTab(2, 3, false);
            } else {
                switchTab(0, 1, true);
            }
            pendingRoute = -1;
        }
    }

    /**
     * fragmentIndex is the position in fragments and tabIndex the one-based tab number; this
     * parameter is separate from the field of the same name, which this method leaves unchanged.
     * Titles here come only from string resources, while onTabSelected uses AppConstants first.
     */
    private void switchTab(int fragmentIndex, int tabIndex, boolean showTitleRight) {
        int themeType = 1;
        setHomeFragment(fragments.get(fragmentIndex));
        tabFragment.setSelectedTab(tabIndex);
        if (showTitleRight) {
            titleFragment.showRightIcon();
        } else {
            titleFragment.hideRightIcon();
        }
        String title = "";
        if (tabIndex == 1) {
            title = "";
        } else if (tabIndex == 2) {
            title = getString(R.string.tab_mh_head_lable);
            themeType = 2;
        } else if (tabIndex == 3) {
            title = getString(R.string.tab_limit_lable);
            themeType = 2;
        } else if (tabIndex == 4) {
            title = getString(R.string.tab_me_label);
            themeType = 2;
        } else {
            themeType = 2;
        }
        setTitle(themeType, title);
    }

    /**
     * Acts on the notice's status string, which must not be null. shouldReload is true only for
     * the notice saved before create; for cash and goods notices it then reloads status and sets
     * the route to the me tab (4) or the open-box tab (2).
     */
    void handleNotify(final NotifyInfo notifyInfo, boolean shouldReload) {
        if (notifyInfo.status.equals("OFFLINE")) {
            showOfflineDialog(notifyInfo.desc);

        } else if (notifyInfo.status.equals("MAINTAIN")) {
            showMaintainDialog(notifyInfo.desc);

        } else if (notifyInfo.status.equals("SYSUPDATE")) {
            Logger.debug("MainActivity", "--> update");
            // Ignores SYSUPDATE while a check is running; otherwise the check starts after 500 ms
            // through loadStatus(0).
            if (searchingUpdate)
                return;
            searchingUpdate = true;
            Logger.debug("MainActivity", "--> search");
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushService.loadStatus(0);
                }
            }, 500);

        } else if (notifyInfo.status.equals("CASHSUCCESS")
                || notifyInfo.status.equals("CASHFAIL")) {
            // When the tab bar reports index 3, the MeFragment in slot 3 is refreshed through
            // gotoLogin.
            if (tabFragment.getSelectedIndex() == 3) {
                Logger.info("MainActivity", "-->提现成功，刷新我的tab界面");
                ((MeFragment) fragments.get(3)).gotoLogin();
            }
            if (shouldReload) {
                checkLklNextStep();
                pendingRoute = 4;
            }

        } else if (notifyInfo.status.equals("GETGOOD")
                || notifyInfo.status.equals("GOODUSABLE")) {
            // When the tab bar reports index 1, the OpenBoxFragment in slot 1 is refreshed through
            // gotoLogin.
            if (tabFragment.getSelectedIndex() == 1) {
                Logger.info("MainActivity", "-->提现成功，刷新有钱拿界面");
                ((OpenBoxFragment) fragments.get(1)).gotoLogin();
            }
            if (shouldReload) {
                checkLklNextStep();
                pendingRoute = 2;
            }

        } else if (notifyInfo.status.equals("CREDITPASSED")) {
            // The route to home goes through message 4444444, which is handled after user data is
            // cleared here.
            sendEmptyMessage2(4444444);
            AppUiHelper.clearUserData();

        } else if (notifyInfo.status.equals("OPT")) {

        } else if (notifyInfo.status.equals("OFFLINEALL")) {

            // Logs out and opens login straight away, with no dialog.
            UserContext.logout();
            goToLogin();
        } else if (notifyInfo.status.equals("PUSH_MASS")) {
            // Opens the URL in an external browser when jumpInner is "0" and in WebActivity
            // otherwise; a blank URL does nothing.
            if (TextUtils2.isNotBlank(notifyInfo.url)) {
                if ("0".equals(notifyInfo.jumpInner)) {
                    AppUiHelper.openUrlInBrowser(this, notifyInfo.url);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", notifyInfo.url);
                    AppUiHelper.startActivityWithBundle(this, WebActivity.class, bundle, false);
                }
            }
        } else {
            checkLklNextStep();
        }
    }

    /**
     * Applies a status another screen stored under HOME_STATUS_INFO with route 9, so the limit
     * fragment is rebuilt and the tab follows the login flags. The entry is removed so it is
     * applied once, then device collection starts.
     */
    void restoreHomeStatus() {
        homeStatusInfo = ConfigStore.getInstance().getTyped("HOME_STATUS_INFO", HomeStatusInfo.class);
        if (homeStatusInfo != null) {
            pendingRoute = 9;
            updateHomeStatus(homeStatusInfo);
            ConfigStore.getInstance().remove("HOME_STATUS_INFO");
            startDeviceCollect();
        }
    }

    /**
     * Reloads home status only for a logged-in user; the second argument is true once after
     * IS_LKL_NEXT_STEP was set, and that flag is removed here.
     */
    void checkLklNextStep() {
        if (UserContext.isLoggedIn()) {
            boolean isClick = ConfigStore.getInstance().getBoolean("IS_LKL_NEXT_STEP");
            if (isClick) {
                ConfigStore.getInstance().remove("IS_LKL_NEXT_STEP");
                lklService.loadHomeStatus(1, true);
            } else {
                lklService.loadHomeStatus(1, false);
            }
        }
    }

    /**
     * 按类型重建首页并切回首页tab
     */
    public void loadHomeFragment(int type) {
        // A null fragment from FragmentNavigator leaves slot 0, the frame and the tab bar
        // unchanged.
        homeFragment = FragmentNavigator.createHomeFragment(type);
        if (homeFragment != null) {
            fragments.set(0, homeFragment);
            setHomeFragment(homeFragment);
            setTitle(1, "");
            tabFragment.setSelectedTab(1);
        }
    }

    /**
     * Opens login, then after 500 ms puts a type 1 home into slot 0, drops any stored
     * HOME_STATUS_INFO and selects the home tab, so coming back lands on a default home.
     */
    void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                homeType = 1;
                homeFragment = FragmentNavigator.createHomeFragment(homeType);
                fragments.set(0, homeFragment);
                ConfigStore.getInstance().remove("HOME_STATUS_INFO");
                setHomeFragment(homeFragment);
                tabFragment.setSelectedTab(1);
            }
        }, 500);
    }

    /**
     * The user is logged out only when the dialog is built. It cannot be cancelled by back or an
     * outside touch; its button clears the field, so the next offline notice builds a new dialog,
     * and then goes to login.
     */
    void showOfflineDialog(String message) {
        if (offlineDialog == null) {
            UserContext.logout();
            offlineDialog = new AffirmDialog(this);
            offlineDialog.setCancelable(false);
            offlineDialog.setCanceledOnTouchOutside(false);
            offlineDialog.setMessage(message);
            offlineDialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineDialog.dismiss();
                    offlineDialog = null;
                    goToLogin();
                }
            });
        }
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * Same pattern as the offline dialog without a logout; the button only closes it.
     */
    void showMaintainDialog(String message) {
        if (maintainDialog == null) {
            maintainDialog = new AffirmDialog(this);
            maintainDialog.setCancelable(false);
            maintainDialog.setCanceledOnTouchOutside(false);
            maintainDialog.setMessage(message);
            maintainDialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    maintainDialog.dismiss();
                    maintainDialog = null;
                }
            });
        }
        if (!maintainDialog.isShowing()) {
            maintainDialog.show();
        }
    }

    /**
     * 首页是否在显示
     *
     * @return
     */
    boolean isTopActivity() {

        // Asks ActivityManager for the single top task and compares its top activity with this
        // class's name.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
        return tasksInfo.get(0).topActivity.getClassName().equals(MainActivity.class.getName());
    }

    /**
     * 显示运营广告
     */
    private void showOperationsAd() {
        // Nothing is shown while IS_SYSTEM_UPDATE_SHOW is set. The first OperationsAdRecord for
        // the current account decides: promptrate -1 never shows, 0 shows while IS_SHOW_ALREADY is
        // unset, 1 shows up to times a day, counted in a tips row keyed by a yyyyMMdd date, and 2
        // shows only while no tips row exists. Any exception is printed and the ad is skipped.
        if (ConfigStore.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) {
            return;
        }
        try {
            String accountId = UserContext.getUser().getAccountId();
            OperationsAdRecord record = null;
            List<OperationsAdRecord> adRecordList = OperationsAdRecord.find(OperationsAdRecord.class, "userId = ?", accountId);
            if (adRecordList != null && adRecordList.size() > 0) {
                record = adRecordList.get(0);
            }
            if (record != null) {
                List<OperationsAdTipsRecord> tipsList = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "operationsAdId = ? and userId = ?", record.operationsAdId, accountId);
                // If IS_SHOW_ALREADY is set and any tips row exists for this ad and account,
                // nothing more is shown.
                boolean isShowAlready = ConfigStore.getInstance().getBoolean(KEY_IS_SHOW_ALREADY);
                OperationsAdTipsRecord tipsRecord = null;
                if (isShowAlready && tipsList != null && tipsList.size() > 0) {
                    return;
                }
                if (record.promptrate == -1) {//不提醒
                    return;
                } else if (record.promptrate == 0) {//实时
                    if (!isShowAlready)
                        openFullScreenWeb(record.url);
                } else if (record.promptrate == 1) {//每天弹出提示
                    // Example with times 2: the first call of a day opens the page and saves a row
                    // with count 1, the second opens it and raises count to 2, and later calls
                    // that day show nothing.
                    String date = DateUtils.getCurrentDate("yyyyMMdd");
                    List<OperationsAdTipsRecord> list = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "date = ? and operationsAdId = ? and userId = ?",
                            date, record.operationsAdId, accountId);
                    if (list == null || list.size() == 0) {
                        openFullScreenWeb(record.url);
                        OperationsAdTipsRecord tips = new OperationsAdTipsRecord(accountId, record.operationsAdId, date, 1);
                        OperationsAdTipsRecord.save(tips);
                    } else {
                        tipsRecord = list.get(0);
                        if (tipsRecord.count < record.times) {
                            openFullScreenWeb(record.url);
                            tipsRecord.count++;
                            OperationsAdTipsRecord.save(tipsRecord);
                        }
                    }
                } else if (record.promptrate == 2) {//仅第一次弹出
                    List<OperationsAdTipsRecord> list = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "operationsAdId = ? and userId = ?", record.operationsAdId, accountId);
                    if (list == null || list.size() == 0) {
                        openFullScreenWeb(record.url);
                        // The row saved for first-only mode has an empty date and count 0; only
                        // its existence is checked.
                        OperationsAdTipsRecord tips = new OperationsAdTipsRecord(accountId, record.operationsAdId, "", 0);
                        OperationsAdTipsRecord.save(tips);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * open 全屏web
     *
     * @param url
     */
    void openFullScreenWeb(final String url) {
        //延迟300ms开启全屏web
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, FullScreenTransWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.fullscreen_enter, R.anim.dialog_exit);
                // IS_SHOW_ALREADY is set only after the page is started, once the 300 ms delay has
                // passed.
                ConfigStore.getInstance().put(KEY_IS_SHOW_ALREADY, true);
            }
        }, 300);

    }

    /**
     * 系统更新不能关闭
     */
    private void showSystemUpdateDialog(String msg, String title) {
        // Its button finishes the activity, and the key listener consumes back: a first press only
        // shows the exit toast and a second within 2000 ms finishes. IS_SYSTEM_UPDATE_SHOW is set
        // before it shows, which holds back update dialogs and operations ads.
        AffirmDialog dialog = new AffirmDialog(this);
        dialog.setMessage(msg);
        dialog.setTitle(title);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        ToastUtil.showToast(MainActivity.this, getString(R.string.exit_app_tips));
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        // Resetting to 0 makes the next back press start a new 2000 ms window.
                        lastBackPressTime = 0;
                        MainActivity.this.finish();
                    }
                    return true;
                }
                return false;
            }
        });

        dialog.setOkButton(getString(R.string.system_update_lable), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.finish();
            }
        });
        ConfigStore.getInstance().put("IS_SYSTEM_UPDATE_SHOW", true);
        dialog.show();

    }

    /**
     * Skipped while IS_SYSTEM_UPDATE_SHOW is set; force 1 uses the non-optional dialog and any
     * other value the optional one.
     */
    private void showUpdateDialog(VersionInfo versionInfo) {
        if (!ConfigStore.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) {
            if (versionInfo.force == 1) {
                AppUiHelper.showUpdateDialog(this, versionInfo, false);
            } else {
                AppUiHelper.showOptionalUpdateDialog(this, versionInfo);
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers from registerReceivers and stops the battery receiver's
        // timer.
        if (homeUpdateReceiver != null) {
            unregisterReceiver(homeUpdateReceiver);
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver.cancelTimer();
        }
        TrackingIO.b();
    }

    /**
     * A first back press shows a toast; a second within 2000 ms resets the toast, clears
     * ConfigStore, which drops every one-shot flag including IS_SYSTEM_UPDATE_SHOW, tells
     * StatisApi and finishes.
     */
    private void exitApp() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast(R.string.exit_app_tips);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ToastUtil.resetToast();
            ConfigStore.getInstance().clear();
            StatisApi.exitApp();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // When the open-box tab is shown its fragment gets the back press first, and exitApp
            // runs only when goBackIfPossible returns true. The key is consumed either way, so the
            // default back handling never runs.
            if (currentFragment instanceof OpenBoxFragment) {
                // 页面自身处理返回后，返回true时才退出
                if (((OpenBoxFragment) fragments.get(1)).goBackIfPossible()) {
                    exitApp();
                }
            } else {
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment in the home frame, and only when its simple class name
        // is one of the four listed.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_home);
        if (fragment != null && fragment.getClass().getSimpleName().equals("MeFragment")) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (fragment != null && fragment.getClass().getSimpleName().equals("Drawings4LklFragment")) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (fragment != null && fragment.getClass().getSimpleName().equals("HomeWebFragment")) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (fragment != null && fragment.getClass().getSimpleName().equals("Unapproved4LklFragment")) {

            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fragment is recorded for onKeyDown even while finishing, but the frame is only replaced
     * when not finishing; commitAllowingStateLoss lets the swap run after state has been saved.
     */
    public void setHomeFragment(Fragment fragment) {
        currentFragment = fragment;
        if (!this.isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_home, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which Android delivers when the request is interrupted, is ignored.
        // Every other result is passed to the fragment in slot 3; request code 1 is the location
        // request made in this activity.
        if (grantResults.length == 0) {
            return;
        }
        fragments.get(3).onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // A denial that can still be asked again is requested again at once; a permanent
                // denial shows a dialog that opens the app's settings.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (PermissionHelper.isPermanentlyDenied(this, permissions[0])) {
                        showLocationDialog();
                    } else {//不是永久拒绝，再次请求授权
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                } else {
                    startDeviceService();
                }
            }
            break;
        }
    }

    /**
     * Built once; its settings button drops the reference so the next call builds a new dialog.
     */
    void showLocationDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(this);
            permissionDialog.setMessage(getString(R.string.permission_location_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                    Intent intent = AppUiHelper.createAppSettingsIntent(MainActivity.this);
                    startActivity(intent);
                }
            });

        }
        permissionDialog.show();
    }

    /**
     * 记录tab点击并提交
     *
     * @param homeTabNum
     */
    void recordTabNumber(int homeTabNum) {
        // Maps a one-based tab number to a zero-based position and a ConfigStore key. When getInt
        // returns -1 for that key, 0 is stored and the position submitted, so a stored 0 makes
        // later calls skip the submit. Example: homeTabNum 3 reads tabAmountNum and submits "2".
        String key = "";
        int num = -1;
        int position = 0;

        switch (homeTabNum) {
            case 1:
                position = 0;
                num = ConfigStore.getInstance().getInt("tabTopNum");
                key = "tabTopNum";
                break;
            case 2:
                position = 1;
                num = ConfigStore.getInstance().getInt("tabRichNum");
                key = "tabRichNum";
                break;
            case 3:
                position = 2;
                num = ConfigStore.getInstance().getInt("tabAmountNum");
                key = "tabAmountNum";
                break;
            case 4:
                position = 3;
                num = ConfigStore.getInstance().getInt("tabMyNum");
                key = "tabMyNum";
                break;
        }
        if (num == -1) {
            ConfigStore.getInstance().put(key, 0);
            lklService.submitIndex(String.valueOf(position));
        }
    }

    /**
     * ConfigStore key set when a full-screen operations page opens and read by showOperationsAd.
     */
    private static final String KEY_IS_SHOW_ALREADY = "IS_SHOW_ALREADY";//运营广告是否显示
}
