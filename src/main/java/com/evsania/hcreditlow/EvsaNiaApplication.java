/*
 * Sets up process-wide services when the application starts. onCreate runs a fixed sequence: Sugar
 * ORM, Bugly crash reporting, and presenters registered in ServiceRegistry under their interface
 * types. Then come the saved user, CrashHandler, the push, statistics and analytics SDKs, FMAgent,
 * the fee-rate table, a build-version log line and a runtime network receiver. Every step runs on
 * the main thread before onCreate returns. Only the statistics and FMAgent steps catch their own
 * exceptions, so an exception from any other step leaves the later steps unrun.
 */
package com.evsania.hcreditlow;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.exception.FMException;

import com.igexin.sdk.PushManager;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.AppInfoHolder;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.presenter.address.AddressPresenter;
import com.evsania.hcreditlow.presenter.address.AddressService;
import com.evsania.hcreditlow.presenter.bank.BankPresenter;
import com.evsania.hcreditlow.presenter.bank.BankService;
import com.evsania.hcreditlow.battery.BatteryPresenter;
import com.evsania.hcreditlow.battery.BatteryView;
import com.evsania.hcreditlow.presenter.card.CardUploadContract;
import com.evsania.hcreditlow.presenter.card.CardUploadPresenter;
import com.evsania.hcreditlow.domain.init.CommonPresenter;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.contact.ContactUploadPresenter;
import com.evsania.hcreditlow.contact.ContactUploadView;
import com.evsania.hcreditlow.home.HomePresenter;
import com.evsania.hcreditlow.home.HomeView;
import com.evsania.hcreditlow.mediasubmit.MediaSubmitPresenter;
import com.evsania.hcreditlow.mediasubmit.MediaSubmitter;
import com.evsania.hcreditlow.domain.sync.MessageContract;
import com.evsania.hcreditlow.domain.sync.MessagePresenter;
import com.evsania.hcreditlow.presenter.account.AccountContract;
import com.evsania.hcreditlow.presenter.account.AccountPresenter;
import com.evsania.hcreditlow.presenter.account.BillContract;
import com.evsania.hcreditlow.presenter.account.BillPresenter;
import com.evsania.hcreditlow.presenter.account.LoanContract;
import com.evsania.hcreditlow.presenter.account.LoanPresenter;
import com.evsania.hcreditlow.presenter.account.QuestionContract;
import com.evsania.hcreditlow.presenter.account.QuestionPresenter;
import com.evsania.hcreditlow.platform.base.manager.BaseApplication;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.service.getui.PushReceiveService;
import com.evsania.hcreditlow.service.getui.PushService;
import com.evsania.statissdk.core.StatisApi;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

public class EvsaNiaApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Sugar ORM is initialized before every other step and torn down in onTerminate.
        com.orm.SugarContext.init(this);

        /**
         * Bugly 错误监控
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //注册服务
        registerServices();

        //初始化用户信息
        UserContext.init(this);

        // CrashHandler.init saves whatever handler is the default at this point. If an earlier
        // step here replaced the platform default, that replacement is what CrashHandler keeps as
        // its defaultHandler.
        CrashHandler.getInstance().init(getApplicationContext());

        //初始化推送服务
        initPush();

        //初始化数据统计
        initStatistics();

        initAnalytics();

        //初始化同盾SDK
        try {
            // Only FMException is caught, and startup continues after it is printed.
            FMAgent.init(this, "production");
        } catch (FMException e) {
            e.printStackTrace();
        }

        //初始化费率
        AppConstants.feeRates.put(1, new BigDecimal(0.02));
        AppConstants.feeRates.put(2, new BigDecimal(0.017));
        AppConstants.feeRates.put(3, new BigDecimal(0.015));

        // Reads the SINA_IF_BUILD_VERSION meta-data value through NetworkUtils and only logs it.
        Logger.debug("EvsaNiaApplication", "Build Version = " + NetworkUtils.getMetaData(EvsaNiaApplication.this, "SINA_IF_BUILD_VERSION"));

        // Android 7+ delivers CONNECTIVITY_ACTION only to receivers registered at run time.
        registerReceiver(new com.evsania.hcreditlow.receiver.NetReceiver(), new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        com.orm.SugarContext.terminate();
    }

    private void initAnalytics() {
        MobclickAgent.b(false);
        MobclickAgent.a(true);
    }

    /**
     * Reads the product id and channel from manifest meta-data, starts StatisApi, and then copies
     * the device id and channel into AppInfoHolder.AppInfo2. Everything sits in one try block, so
     * if the meta-data lookup or StatisApi.init throws, the AppInfo2 assignments after it are
     * skipped and the exception is only printed.
     */
    private void initStatistics() {
        try {
            String productId = NetworkUtils.getMetaData(this, "SINA_IF_PRODUCT_ID");
            String channel = NetworkUtils.getMetaData(this, "UMENG_CHANNEL");
            StatisApi.init(this, productId, "com.evsania.hcreditlow", channel, null);

            AppInfoHolder.AppInfo2.deviceId = NetworkUtils.getDeviceId(this);
            AppInfoHolder.AppInfo2.channel = channel;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the push SDK with PushService and then registers PushReceiveService as the service
     * that receives its messages. Both calls use the application context.
     */
    private void initPush() {
        //个推初始化
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        // 注册个推消息接收服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushReceiveService.class);
    }

    /**
     * Binds each presenter to the interface class that callers look up through ServiceRegistry,
     * and every presenter is built with this Application as its context. This runs before
     * UserContext.init, so the presenter constructors run before the saved user has been loaded.
     */
    private void registerServices() {

        ServiceRegistry.registerService(CommonService2.class, new CommonPresenter(this));
        ServiceRegistry.registerService(AccountContract.class, new AccountPresenter(this));

        ServiceRegistry.registerService(CardUploadContract.class, new CardUploadPresenter(this));
        ServiceRegistry.registerService(BankService.class, new BankPresenter(this));
        ServiceRegistry.registerService(AddressService.class, new AddressPresenter(this));
        ContactUploadPresenter contactUploadPresenter = new ContactUploadPresenter(this);
        ServiceRegistry.registerService(ContactUploadView.class, contactUploadPresenter);

        ServiceRegistry.registerService(HomeView.class, new HomePresenter(this));

        MediaSubmitPresenter mediaSubmitPresenter = new MediaSubmitPresenter(this);
        ServiceRegistry.registerService(MediaSubmitter.class, mediaSubmitPresenter);

        ServiceRegistry.registerService(BatteryView.class, new BatteryPresenter(this));
        ServiceRegistry.registerService(MessageContract.class, new MessagePresenter(this));

        ServiceRegistry.registerService(LoanContract.class, new LoanPresenter(this));
        ServiceRegistry.registerService(QuestionContract.class, new QuestionPresenter(this));
        ServiceRegistry.registerService(BillContract.class, new BillPresenter(this));
    }
}
