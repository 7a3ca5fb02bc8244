/*
 * Splash screen that asks for storage and phone-state permissions, then in goLogin loads stored
 * config into AppConstants and ApiUrls, starts the device-info upload, shows a splash or ad image
 * and starts tracking. Navigation runs through handler2, where each message either finishes the
 * activity, for "show" launches, or opens LoanHomeActivity, MainActivity or GuideActivity
 * depending on the auditing and guide flags. Returning users get a 3-second timer and a skip
 * button, while first-time users wait for onMessage, where init results lead to a system-message
 * sync and then navigateIfReady. The permission result handler and the settings dialog both
 * request the permissions again and call goLogin only when that request returns true.
 */
package com.evsania.hcreditlow.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.reyun.sdk.TrackingIO;
import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.api.device.data.ApiRequestParams;
import com.evsania.hcreditlow.api.system.data.SystemMsgResult;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.dao.AdvertRecord;
import com.evsania.hcreditlow.dao.SystemMsgRecord;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.domain.sync.MessageContract;
import com.evsania.hcreditlow.helper.DeviceInfoCollector;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.utils.BitmapUtils;
import com.evsania.hcreditlow.platform.util.DateUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.service.CommonService;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.DensityUtils;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.RoundProgressBar;
import com.evsania.statissdk.core.StatisApi;

import java.util.List;

/**
 * 初始化 闪屏
 */
@SuppressLint("HandlerLeak")
public class InitActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * Assigned in initView and used to load system messages.
	 */
	private MessageContract configSyncService;
	/**
	 * Checked by handler2; while false, navigation is retried every 500 ms.
	 */
	private boolean readyToNavigate = true;
	private RoundProgressBar skipBar;
	/**
	 * Set when the dialog's settings button opens app settings; onResume then dismisses the
	 * dialog, and its dismiss listener requests the permissions again.
	 */
	private boolean returnedFromSettings = false;
	private AffirmCancelDialog permissionDialog;
	private CommonService2 initService;
	/**
	 * Stored guide flag read in goLogin; true shows the countdown and skip button and sends
	 * navigation to MainActivity rather than GuideActivity.
	 */
	private boolean guideShown = false;
	/**
	 * From the boolean "show" extra; when true the splash only shows until the timer fires and
	 * then finishes, skipping the device upload and the message sync.
	 */
	private boolean showFromIntent;
	/**
	 * Cached ad image; stays null while auditing or when decoding fails, and banner taps are
	 * ignored then.
	 */
	private Bitmap adBitmap;
	
	/**
	 * Created on the main thread, so this runs on the UI thread; any message triggers it
	 * regardless of its code, and onDestroy clears pending ones.
	 */
	private Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(showFromIntent){
				finish();
				return;
			}
			if(readyToNavigate){
				// A missing key counts as auditing because the default is 1, which leads to
				// LoanHomeActivity.
				if(ConfigManager.getInt("is_app_auditing", 1) == 1){
					startActivity(new Intent(InitActivity.this, LoanHomeActivity.class));
					overridePendingTransition(R.anim.activity_enter,
							R.anim.activity_exit);
				}else{
					if(guideShown){
						startActivity(new Intent(InitActivity.this, MainActivity.class));
						overridePendingTransition(R.anim.activity_enter,
								R.anim.activity_exit);
					}else{
						startActivity(new Intent(InitActivity.this, GuideActivity.class));
					}
				}
				finish();
			}else{
				handler2.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						handler2.sendEmptyMessage(0);
						Logger.info(className, "请求关闭>>>>延时500毫秒");
					}
				}, 500);
			}
		}
	};
		
	/**
	 * Only the skip bar and the banner register this listener.
	 */
	@Override
	public void onClick(View v){
		// Skip stops the countdown, drops queued navigation messages and navigates at once.
		switch (v.getId()) {
		case R.id.skip_round_bar:
			if(v instanceof RoundProgressBar){
				RoundProgressBar pb = (RoundProgressBar)v;
				pb.stopAnimation();
			}
			skipBar.stopAnimation();
			handler2.removeMessages(0);
			handler2.sendEmptyMessage(0);
			reportEvent("AE00001");
			break;
		// The first AdvertRecord with appPlace 1 decides: mode 1 opens WebActivity when its
		// adverturl equals the stored "welcome_credit_adv" value and the content URL is non-blank,
		// mode 3 opens the URL in an external browser, and other modes do nothing.
		case R.id.iv_init_ad_banner:{
			if(adBitmap==null)return;
				List<AdvertRecord> records = AdvertRecord.find(AdvertRecord.class, "appPlace = ?", String.valueOf(1));
				if(records != null && records.size() >0){
					int openMode = records.get(0).openmode;
					String url = records.get(0).opencontent;
					String actionUrl = records.get(0).adverturl;
					if(openMode == 1){
						if(ConfigManager.getString("welcome_credit_adv").equalsIgnoreCase(actionUrl) && TextUtils2.isNotBlank(url)){
							// The countdown is stopped and queued navigation messages are removed
							// before the ad page is opened.
							skipBar.stopAnimation();
							handler2.removeMessages(0);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							bundle.putString("from", "init");
							AppUiHelper.startActivityWithBundle(this, WebActivity.class, bundle,true);
						}
					}else if(openMode == 3){
						//开启系统浏览器
						if(TextUtils2.isNotBlank(url)){
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								// The catch covers a URI that no installed app can handle, which
								// makes startActivity throw.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
		}
		break;
		default:
			break;
		}
	}
	
	/**
	 * For ACTION_VIEW launches, reads the "data" query parameter of the URI and only logs it.
	 */
	private void handleViewIntent(){
		Intent intent = getIntent();

		String action = intent.getAction();
		
		if(Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if(uri != null) {
				String param = uri.getQueryParameter("data");
				Logger.verbose("dev","收到的参数为" + param);
			}
		}
	}
	
	/**
	 * The skip bar appears only for returning users. While auditing the fixed splash image is
	 * used; otherwise the cached ad file is decoded sampled to the screen size, falling back to
	 * the fixed image when decoding returns null.
	 */
	private void initAdBanner(){
		skipBar = (RoundProgressBar)findViewById(R.id.skip_round_bar);
		
		if(guideShown){
			skipBar.setVisibility(View.VISIBLE);
			skipBar.animateProgress();
			skipBar.setOnClickListener(this);
		}else{
			skipBar.setVisibility(View.GONE);
		}
		
		ImageView bannerView = (ImageView)findViewById(R.id.iv_init_ad_banner);
		bannerView.setOnClickListener(this);
		
		int appAuditing = ConfigManager.getInt("is_app_auditing", 1);
		Logger.debug(className, "appAuditing="+appAuditing);
		if(appAuditing == 1)
		{
			bannerView.setImageResource(R.mipmap.init_img);
		}
		else
		{

			adBitmap = BitmapUtils.decodeSampledBitmap(AppSettings.StoragePaths.imageCacheDir + "welcome_credit_adv",
					getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
			if(adBitmap != null){
				bannerView.setImageBitmap(adBitmap);
			}else{
				bannerView.setImageResource(R.mipmap.init_img);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		AppUiHelper.clearSmsCounters();
		
		if(getIntent() != null){
			showFromIntent = getIntent().getBooleanExtra("show", false);
			Logger.info(className, ">>>>"+showFromIntent);
		}
		
		// goLogin runs here only when requestPermissions returns true; otherwise it runs later
		// from onRequestPermissionsResult or the dialog's dismiss listener, which use the same
		// request code.
		if (PermissionHelper.requestPermissions(this, new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE }, 33333)) {
			goLogin();
		}
		
		handleViewIntent();
	}

	/**
	 * Started from requestConfigSync whether or not the system messages were requested.
	 */
	private void startCommonService() {
		Intent intent = new Intent(InitActivity.this, CommonService.class);
		intent.setAction("com.evsania.hcreditlow.action.main.SERVICE_TYPE");
		intent.putExtra("DO_TYPE", 1);
		startService(intent);
	}

	private void initDeviceInfo() {
		AppConstants.deviceImei = DensityUtils.getImei(this);
		AppConstants.androidId = DensityUtils.getAndroidId(this);
		AppConstants.macAddress = DensityUtils.getMacAddress(this);
		AppConstants.ver = NetworkUtils.getAppVersionName(this);
		AppConstants.verno = String.valueOf(NetworkUtils.getVersionCode(this));
	}

	/**
	 * The list timestamps come from AppConstants, so initAppConfig must run first, as goLogin
	 * does; device info is collected even for "show" launches but uploaded only otherwise.
	 */
	private void requestSystemInit() {
		ApiRequestParams deviceInfo = new DeviceInfoCollector(this).collectDeviceInfo();
		if(!showFromIntent){
			initService.uploadDeviceInfo(AppConstants.bankListTime, AppConstants.creditListTime,AppConstants.bankListLaklaTime, AppConstants.creditListLaklaTime, AppConstants.areaListTime, AppConstants.cashpurposeListTime, AppConstants.iosAppListTime, AppConstants.incomeListTime,deviceInfo);
		}
	}

	/**
	 * Reached from onMessage on both success and failure of the init request, so the sequence goes
	 * on after a network error.
	 */
	private void requestConfigSync() {
		if(!showFromIntent){
			configSyncService.loadSystemMessages(1);
		}
		// 告诉后台可以直接干活了
		startCommonService();
	}

	/**
	 * Copies stored config into AppConstants, where requestSystemInit reads it, and reports device
	 * info with the current time formatted as yyyyMMddHHmmss.
	 */
	private void initAppConfig() {
		ConfigManager.putValue("is_show_notice_view", true);
		
		String ipAddress = NetworkUtils.getIpAddress(this);// ip

		String netAccess = String.valueOf(NetworkUtils
				.getNetworkType((Context) InitActivity.this));// 网络环境
		String imei = NetworkUtils.getImei(this);// 手机imei号码
		String checkCode = "1";

		AppConstants.reportDeviceInfo(ipAddress, netAccess, imei, checkCode,
				DateUtils.format("yyyyMMddHHmmss"), NetworkUtils.getMetaData(
						this, "SINA_IF_PRODUCT_ID"), NetworkUtils.getMetaData(
						this, "UMENG_CHANNEL"), AppConstants.clientInfo);
		String bankListTime = ConfigManager.getString("bank_list_time");// 所有银行版本时间
		String creditListTime = ConfigManager.getString("credit_list_time");// 所有信用卡版本时间
		String bankListLaklaTime = ConfigManager
				.getString("bank_list_lakla_time");
		String creditListLaklaTime = ConfigManager
				.getString("credit_list_lakla_time");// 所有信用卡版本时间
		String areaListTime = ConfigManager.getString("area_list_time");
		String cashpurposeListTime = ConfigManager
				.getString("cashpurpose_list_time");
		String iosAppListTime = ConfigManager.getString("ios_app_list_time");
		String incomeListTime = ConfigManager.getString("income_list_time");
		AppConstants.bankListTime = bankListTime;
		AppConstants.creditListTime = creditListTime;
		AppConstants.bankListLaklaTime = bankListLaklaTime;
		AppConstants.creditListLaklaTime = creditListLaklaTime;
		AppConstants.areaListTime = areaListTime;
		AppConstants.cashpurposeListTime = cashpurposeListTime;
		AppConstants.iosAppListTime = iosAppListTime;
		AppConstants.incomeListTime = incomeListTime;
		AppConstants.maxLoginErrorNum = ConfigManager.getInt("max_login_error_num");
		
		StatisApi.setImei(imei);
		
		
		// Each ApiUrls endpoint is replaced only when a non-blank value is stored; a missing key
		// gives "" and keeps the current URL.
		String fileUrlHost = ConfigManager.getString("api_file_url","");
		if(TextUtils2.isNotBlank(fileUrlHost)){
			ApiUrls.getInstance().setFileUrl(fileUrlHost);
		}
		
		String userCenter = ConfigManager.getString("api_usercenter_url","");
		if(TextUtils2.isNotBlank(userCenter)){
			ApiUrls.getInstance().setUserCenterUrl(userCenter);
		}
		
		String apiUrl = ConfigManager.getString("api_api_url","");
		if(TextUtils2.isNotBlank(apiUrl)){
			ApiUrls.getInstance().setApiBaseUrl(apiUrl);
		}
		
		String deviceUrl = ConfigManager.getString("api_deviceinfo_url","");
		if(TextUtils2.isNotBlank(deviceUrl)){
			ApiUrls.getInstance().setDeviceUrl(deviceUrl);
		}
	}
	
	/**
	 * Runs on a background thread; tracking starts only when both the channel and app id metadata
	 * are non-blank.
	 */
	private void initTracking() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				String channel = NetworkUtils.getMetaData(InitActivity.this, "UMENG_CHANNEL");
				String appId = NetworkUtils.getMetaData(InitActivity.this, "TRACKING_IO");
				if(!TextUtils2.isBlank(channel) && !TextUtils2.isBlank(appId)) {
					TrackingIO.initWithKeyAndChannelId(InitActivity.this, appId, channel);
				}
			};
		}.start();
		
	}

	/**
	 * Can run more than once, from onCreate, the permission result or the dialog's dismiss
	 * listener; each run with the timer condition posts its own 3 s timer.
	 */
	void goLogin() {
		guideShown = ConfigManager.getBoolean("KEY_SHOW_GUIDER");
		
		if(guideShown || showFromIntent){
			// Returning users and "show" launches navigate after 3 s whatever the network results;
			// first-time users rely on navigateIfReady instead.
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
						handler2.sendEmptyMessage(0);
				}
			}, 3000);
		}
		
		initAppConfig();

		requestSystemInit();

		initDeviceInfo();
		
		initAdBanner();

		initTracking();
	}

	/**
	 * Dispatches on result codes from the init and message services. A system-message result
	 * replaces the stored records only when retcode is 200 and the list is non-empty, and that
	 * result, its failure code and the no-network code all end in navigateIfReady.
	 */
	@Override
	protected void onMessage(Message msg) {
		if (msg.what == 268435473) {
			requestConfigSync();
		} else if (msg.what == 268435474) {
			Logger.debug(className, "--> 获取系统初始化 错误!");
			requestConfigSync();
			showToast2(R.string.base_network_error);
		} else if (msg.what == -1879048191) {
			SystemMsgResult result = (SystemMsgResult) msg.obj;
			if (result.retcode == 200) {
				if(result.msgList != null && result.msgList.size() >0 ){
					// All old rows are deleted before the new ones are saved, so an empty or
					// failed result keeps the previous messages.
					SystemMsgRecord.deleteAll(SystemMsgRecord.class);
					SystemMsgRecord.saveInTx(result.msgList);
				}
			}
			navigateIfReady();
		} else if (msg.what == -1879048190) {
			navigateIfReady();
		} else if (msg.what == 1000007) {
			showToast(getString(R.string.base_no_network));
			navigateIfReady();
		} else if (msg.what == 268435479) {
			initService.loadNotices();
		} else if (msg.what == 268435477) {
			Logger.debug(className, "--> 个推更新成功");
		} else if (msg.what == 268435478) {
			Logger.debug(className, "--> 个推更新失败");
		}
	}

	/**
	 * Only first-time users navigate here; returning users are left to the 3 s timer.
	 */
	void navigateIfReady() {
		if(!guideShown){
			readyToNavigate = true;
			handler2.sendEmptyMessage(0);
		}
	}

	/**
	 * The two services are assigned only here, and onMessage and goLogin depend on them.
	 */
	@Override
	protected void initView() {
		initService = ServiceRegistry.getService(CommonService2.class);
		configSyncService = ServiceRegistry.getService(MessageContract.class);
	}

	/**
	 * Uses the storage text for WRITE_EXTERNAL_STORAGE and the phone-state text for any other
	 * permission, formatted into the dialog template.
	 */
	void showPermissionRationale(String permission) {
		showPermissionDialog(String
				.format(
						getString(R.string.permission_dialog),
						permission
								.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? getString(R.string.permission_storage_dialog)
								: getString(R.string.permission_phone_state_dialog)));
	}

	void showPermissionDialog(String message) {
		// The dialog is built once and reused; only its message changes between calls.
		if (permissionDialog == null) {
			permissionDialog = new AffirmCancelDialog(this);
			permissionDialog.setOkButton(getString(R.string.base_set),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = AppUiHelper
									.createAppSettingsIntent(InitActivity.this);
							startActivity(intent);
							returnedFromSettings = true;
						}
					});
		}
		permissionDialog.setMessage(message);
		permissionDialog.show();
		// Closing the dialog, including after the user returns from settings, requests the
		// permissions again and continues into goLogin when that returns true.
		permissionDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (PermissionHelper
								.requestPermissions(
										InitActivity.this,
										new String[] {
												Manifest.permission.WRITE_EXTERNAL_STORAGE,
												Manifest.permission.READ_PHONE_STATE },
										33333)) {
							goLogin();
						}
					}
				});
	}

	/**
	 * Example: results [GRANTED, DENIED] where the second is not permanently denied give allowed2
	 * false, so the permissions are requested again; a permanently denied one shows the settings
	 * dialog and stops.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 33333:
			// An empty result array, as for a cancelled request, does nothing.
			if (grantResults.length == 0) {
				break;
			}
			boolean allowed1 = true, allowed2 = true;
			if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
				allowed1 = false;
				String deniedPermission = permissions[0];
				boolean permanentlyDenied = PermissionHelper
						.isPermanentlyDenied(this, deniedPermission);
				if (permanentlyDenied) {
					showPermissionRationale(deniedPermission);
					break;
				}
			}
			// With a single result, allowed2 stays true.
			if (grantResults.length > 1) {
				if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
					allowed2 = false;
					String deniedPermission = permissions[1];
					boolean permanentlyDenied = PermissionHelper
							.isPermanentlyDenied(this, deniedPermission);
					if (permanentlyDenied) {
						showPermissionRationale(deniedPermission);
						break;
					}
				}
			}
			// Both granted: initialisation continues.
			if (allowed1 && allowed2) {
				goLogin();
				break;
			}
			PermissionHelper
					.requestPermissions(
							this,
							new String[] {
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_PHONE_STATE },
							33333);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);

		}
	}

	/**
	 * Clears queued messages and posted timers so no navigation happens after destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler2.removeCallbacksAndMessages(null);
	}

	/**
	 * After returning from settings the open dialog is dismissed, which fires its listener and
	 * requests the permissions again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (permissionDialog != null && permissionDialog.isShowing()
				&& returnedFromSettings) {
			returnedFromSettings = false;
			permissionDialog.dismiss();
		}
	}
}
