/*
 * Builds the "more" menu screen, inflating one view the first time onCreateView runs and returning
 * that same view on later calls. initViews attaches onClick to every row. Most rows start another
 * activity: login or registration, the app store, or a web page whose URL comes from
 * ConfigManager. The version row asks versionService to load a status, and the reply arrives later
 * in onMessage, which shows a forced or optional update dialog or a toast. initView must have set
 * versionService before the version row is tapped, and onCreateView sets activity before initViews
 * uses it.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.LoginActivity;
import com.evsania.hcreditlow.activity.RegisterActivity;
import com.evsania.hcreditlow.activity.VerifyActivity;
import com.evsania.hcreditlow.activity.WebActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.model.VersionInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.HomeDataParser;
import com.evsania.hcreditlow.view.ItemEnterView;

public class MoreInfoFragment extends BasicFragment implements View.OnClickListener {
	private View rootView;
	private Activity activity;

	/**
	 * Set in initView. checkVersion only sends the request, and the reply comes back as a Message
	 * handled by onMessage.
	 */
	private CommonService2 versionService;

	private void initViews() {
		rootView.findViewById(R.id.header_back).setOnClickListener(this);
		((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.more_title);

		rootView.findViewById(R.id.item_feed_bank).setOnClickListener(this);
		rootView.findViewById(R.id.item_go_praise).setOnClickListener(this);
		rootView.findViewById(R.id.item_about_sina_if).setOnClickListener(this);
		rootView.findViewById(R.id.item_protocol).setOnClickListener(this);
		// The protocol row and view_pro are shown only to a logged-in user. This is decided once,
		// when the view is first built, so a later login or logout does not change it while the
		// cached view is reused.
		if(UserContext.isLoggedIn()) {
			rootView.findViewById(R.id.item_protocol).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_pro).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.item_protocol).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_pro).setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.item_statement).setOnClickListener(this);
		rootView.findViewById(R.id.item_follow_on_wechat).setOnClickListener(this);

		ItemEnterView itemVersion = (ItemEnterView)rootView.findViewById(R.id.item_version);
		itemVersion.setOnClickListener(this);
		// Prefixes the installed version name with V, for example 2.3.1 is shown as V2.3.1.
		itemVersion.setDescText("V" + NetworkUtils.getAppVersionName(activity));
	}

	/**
	 * A force value of exactly 1 opens the update dialog with its flag set to true. Any other
	 * value, including 0, opens the optional-update dialog.
	 */
	private void handleVersion(VersionInfo bean){
		if(bean.force == 1){
			AppUiHelper.showUpdateDialog(activity, bean,true);
		}else{
			AppUiHelper.showOptionalUpdateDialog(activity, bean);
		}
	}

	/**
	 * Only the version-row tap passes true to show the progress text. The request is sent either
	 * way, and its outcome is handled in onMessage.
	 */
	private void checkVersion(boolean showdialog){
		if(showdialog) showMessage(R.string.base_dialog_text_check_version);
		versionService.loadStatus(1);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Message 268435567 carries a DynaCommonResult. 268435578 only shows the generic
		// server-error toast, and every other code is left to the base class.
		if (msg.what == 268435567) {
			DynaCommonResult result = (DynaCommonResult)msg.obj;
			// Both retcode 200 with no parsable version info and retcode 1000013 give the same
			// up-to-date toast. Any other retcode shows the server's own msg.
			if (200 == result.retcode) {
				VersionInfo bean = HomeDataParser.parseVersionInfo((ResultItem)result.data.get("data"));
				if (bean == null) {
					showToast("您已是最新版本，无需升级");
					return;
				}
				// A promptRate of 0, or any value other than -1, shows a dialog. Only -1 shows
				// nothing at all, not even a toast.
				if(bean.promptRate == 0){
					handleVersion(bean);
				}else if(bean.promptRate != -1){
					handleVersion(bean);
				}
			} else if(result.retcode == 1000013) {
				showToast("您已是最新版本，无需升级");
			}else{
				showToast(result.msg);
			}
		} else if(msg.what == 268435578){
			showToast(R.string.base_server_error_tip);
		}
	}

	@Override
	protected void initView() {
		// This must run before a version-row tap, because checkVersion calls versionService
		// directly.
		versionService = ServiceRegistry.getService(CommonService2.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				activity.finish();
				trackClick("AE00058");
				break;
			case R.id.item_go_praise:
				Uri uri = Uri.parse("market://details?id=" + NetworkUtils.getMarketId(activity, "com.evsania.hcreditlow"));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				trackClick("AE00060");
				break;
			case R.id.item_feed_bank:
				// A logged-in user goes straight to VerifyActivity. Otherwise the user goes to
				// login if key_register_success is set and to registration if not, both with
				// from=4.
				if (UserContext.isLoggedIn()) {
					FragmentNavigator.startActivity(activity, VerifyActivity.class, 19);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("from", 4);
					if(ConfigManager.getBoolean("key_register_success")){
						AppUiHelper.startActivityWithBundle(activity, LoginActivity.class, bundle,false);
					}else{
						AppUiHelper.startActivityWithBundle(activity, RegisterActivity.class, bundle,false);
					}
				}
				trackClick("AE00059");
				break;
			case R.id.item_statement:
				Bundle bundle = new Bundle();
				bundle.putString("url", ConfigManager.getString("disclaimer_url"));
				bundle.putString("title", activity.getString(R.string.more_statement_lable));
				AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle,false);
				trackClick("AE00063");
				break;
			case R.id.item_protocol:
				Bundle bundle1 = new Bundle();
				String type = ConfigManager.getString("loan_product_type");
				// Appends the loan product type as captype, so a type of 2 gives the agreement URL
				// followed by ?captype=2.
				bundle1.putString("url", ConfigManager.getString("loan_agrennment_url").concat("?captype=").concat(type));
				bundle1.putString("title", activity.getString(R.string.more_protocol_lable));
				AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle1,false);
				trackClick("AE00062");
				break;
			case R.id.item_about_sina_if:
				Bundle bundle2 = new Bundle();
				bundle2.putString("title", getString(R.string.about_evsania_title) );
				// The about page receives the same V-prefixed version shown in the version row, as
				// its version parameter.
				String version = "V" +NetworkUtils.getAppVersionName(activity);
				bundle2.putString("url", ConfigManager.getString("about_url").concat("?version=").concat(version));
				AppUiHelper.startActivityWithBundle(activity, WebActivity.class, bundle2,false);
				trackClick("AE00061");
				break;
			case R.id.item_follow_on_wechat:
				Bundle info = new Bundle();
				info.putString("url", ConfigManager.getString("faq_follow_weixin_url"));
				info.putString("title",  activity.getString(R.string.more_fragment_follow_wechat));
				AppUiHelper.startActivityWithBundle(activity, WebActivity.class, info,false);
				trackClick("AE00065");
				break;
			case R.id.item_version:
				checkVersion(true);
				trackClick("AE00064");
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent and kept for later calls. State set here, such
		// as the protocol row's visibility, stays as it was first set.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_more_info, null);
			initViews();
		} else {
			// Reuse the cached view after detaching it from its previous parent
			ViewGroup parent = (ViewGroup) rootView.getParent();
			// A view with a parent cannot be added to another container, so it is detached here
			// first.
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}
}
