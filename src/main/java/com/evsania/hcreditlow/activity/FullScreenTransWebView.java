package com.evsania.hcreditlow.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.UrlBuilder;
import com.evsania.hcreditlow.utils.WebUrlHandler;
import com.evsania.hcreditlow.view.LoadingDialog;
import com.evsania.hcreditlow.view.NoNetRefreshView;

public class FullScreenTransWebView extends BasicActivity implements View.OnClickListener{
	private WebView webView;
	private String url;
	private View loadingView;
	private NoNetRefreshView errorView;
	private WebUrlHandler jsBridge;
	/**
	 * Set by showError and the error callbacks and cleared when a load is issued or a page is
	 * shown; onPageFinished, onMessage and onResume read it to choose between the error view and a
	 * retry.
	 */
	private boolean loadFailed = false;
	/**
	 * True only when the "refresh" extra equals "true" in any case; loading then moves from
	 * onCreate to onResume, so the page reloads on every return to this screen.
	 */
	private boolean refreshOnCreate = false;
	private String refreshFlag;
	
	/**
	 * Compared with msg.what in onMessage to retry a failed load.
	 */
	private static final int CODE_RELOAD = 6666666;

	/**
	 * Last URL reported by onPageStarted; onPageFinished reveals the page only when this is
	 * non-blank and not under the API base URL.
	 */
	private String currentUrl;
	
	private LoadingDialog loadingDialog2;
	
	/**
	 * Must run after refreshFlag is read from the intent; a missing or blank extra leaves
	 * refreshOnCreate false.
	 */
	private void parseRefreshFlag() {
		if(TextUtils2.isNotBlank(refreshFlag) && refreshFlag.equalsIgnoreCase("true")){
			refreshOnCreate = true;
		}
	}
	
	/**
	 * Every message goes to the bridge first; the reload code also simulates a tap on the reload
	 * button, which relies on initViews having made this activity its listener.
	 */
	@Override 
	protected void onMessage(Message msg){
		jsBridge.handleMessage(msg);
		if(msg.what == CODE_RELOAD){
			if(TextUtils2.isNotBlank(url) && loadFailed){
				// Reusing the click path gives the retry the same network check, loading state and
				// 500 ms delay as a user tap.
				errorView.findViewById(R.id.click_to_reload).performClick();
			}
		}
	} 
	
	@Override
	protected void initView(){}
	
	private String tag;
	
	private void setFullScreen() {
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
		
	/**
	 * Must run after setContentView and before goLogin or any show method, since they all use the
	 * fields set here; the overlay starts visible and the error view hidden.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(){
		loadingView = findViewById(R.id.rl_load_refresh);
		loadingView.setVisibility(View.VISIBLE);
		loadingDialog2 = createLoadingDialog(getString(R.string.base_dialog_text_loading));
		
		errorView = (NoNetRefreshView)findViewById(R.id.load_error_view);
		View onClick = errorView.findViewById(R.id.click_to_reload);
		onClick.setOnClickListener(this);
		errorView.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.web_view);

		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setDomStorageEnabled(true);
		websettings.setSupportZoom(false);
		websettings.setBuiltInZoomControls(false);
		websettings.setSaveFormData(false);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setSupportMultipleWindows(true);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(chromeClient);
		webView.requestFocus();
		// showPage replaces this background with a second color 300 ms after a page is shown.
		webView.setBackgroundColor(getResources().getColor(R.color.color_transparent_background));
	}
	
	private void initJsBridge() {
		jsBridge = new WebUrlHandler(this, webView);
	}
	
	/**
	 * Does nothing for a blank url; with no network it shows the error view instead of loading.
	 * loadUrl returns before the page loads, so an error reported later by the client sets
	 * loadFailed again after it is cleared here.
	 */
	public void goLogin() {
		if (TextUtils2.isNotBlank(url)) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				webView.loadUrl(url);
				loadFailed = false;
				Logger.info("WebActivity",url);
			} else {
				showError();
			}
		}
	}
	
	/**
	 * Hides the error view and WebView behind the overlay and shows the dialog; loadFailed is left
	 * unchanged.
	 */
	public void showLoading() {
		errorView.stopLoading();
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		loadingDialog2.show();
		webView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Keeps the overlay up with the error view over it; setting loadFailed lets onResume and the
	 * reload message retry later.
	 */
	public void showError() {
		loadFailed = true;
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.VISIBLE);
		errorView.stopLoading();
		webView.setVisibility(View.INVISIBLE);
		loadingDialog2.dismiss();
	}
	
	public void showPage() {
		loadFailed = false;
		loadingDialog2.dismiss();
		webView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		errorView.stopLoading();
		
		// The Handler is created on the UI thread, so the background change runs there 300 ms
		// after the page becomes visible.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				webView.setBackgroundColor(getResources().getColor(R.color.color_transparent));
			}}, 300);
	}
	
	private ChromeClient chromeClient = new ChromeClient();
	private WebViewClient webClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView paramWebView, String paramString) {
			// A failed load still reaches onPageFinished, so the error flag is checked first to
			// keep the error view showing.
			if(loadFailed){
				showError();
			}
			else if(TextUtils2.isNotBlank(currentUrl) && !currentUrl.startsWith(ApiUrls.getInstance().getApiBaseUrl())){
				showPage();
			}
		}

		@Override
		public void onPageStarted(WebView paramWebView, String paramString,
				Bitmap paramBitmap) {
			// Recorded before the network check so onPageFinished compares against the page that
			// is actually starting.
			currentUrl = paramString;
			if (!NetworkUtils.isNetworkAvailable(FullScreenTransWebView.this)) {
				showError();
				loadFailed = true;
			} else {
				if(loadingDialog2 != null && getWindow().getDecorView().isActivated()){
					loadingDialog2.show();
				}
				Logger.verbose(className,paramString);
			}
		}

		@Override
		public void onReceivedError(WebView paramWebView, int paramInt,
				String paramString1, String paramString2) {
			loadFailed = true;
			showError();
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
			boolean isOverride = true;
			if (paramString.startsWith("hsinaif://")) {
				jsBridge.handleUrl(paramString);
			} else {
				isOverride = super.shouldOverrideUrlLoading(paramWebView, paramString);
			}
			return isOverride;
		}

	};

	/**
	 * Copies each page title to the activity title; progress goes to the default implementation
	 * unchanged.
	 */
	class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView paramWebView, int paramInt) {
			super.onProgressChanged(paramWebView, paramInt);
		}

		@Override
		public void onReceivedTitle(WebView paramWebView, String paramString) {
			super.onReceivedTitle(paramWebView, paramString);
			setTitle(paramString);
		}
	}
	
	/**
	 * The transition is set after super.finish so closing uses these animations instead of the
	 * default ones.
	 */
	@Override
	public void finish() {
		super.finish(); 
		overridePendingTransition(R.anim.fullscreen_enter,
				R.anim.dialog_exit);
	}
	/**
	 * Only the reload button uses this listener. With network it shows the loading state and
	 * reloads after 500 ms, and the null check skips the reload once onDestroy has cleared
	 * webView; without network the error view is shown again.
	 */
	@Override
	public void onClick(View v) {
		if(NetworkUtils.isNetworkAvailable(this)){
		errorView.startLoading();
		showLoading();
		webView.postDelayed(new Runnable() {
            public void run() {
                if (webView != null) {
                    goLogin();
                }
            }
        }, 500);}
		else
		{
			showError();
		}
	}


	/**
	 * Order matters: the layout before initViews, the extras before parseRefreshFlag, and
	 * initViews before goLogin; the bridge is created last, after the first load is issued.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_web_layout);
		url = UrlBuilder.buildUrl(getIntent().getStringExtra("url"));
		tag = getIntent().getStringExtra("tag");
		refreshFlag = getIntent().getStringExtra("refresh");
		setFullScreen();
		initViews();
		parseRefreshFlag();
		
		// onResume follows onCreate, so with refreshOnCreate set the page still loads once at
		// start.
		if(!refreshOnCreate)goLogin();
		initJsBridge();
	}

	/**
	 * Detaches the WebView from its parent before destroying it; nulling the field makes the
	 * delayed reload in onClick do nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeAllViews();

			webView.removeAllViews();
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Back moves through WebView history while there is any; only at the first page does it reach
	 * the activity.
	 */
	@TargetApi(19)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			rc = true;
		} else
			rc = super.onKeyDown(keyCode, event);

		return rc;
	}

	/**
	 * With refreshOnCreate the page reloads on every resume; the bridge is also told of each
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(refreshOnCreate){
			goLogin();
		}
		
		// A failed load is retried through the reload click path once the network is available
		// again.
		if(TextUtils2.isNotBlank(url) && loadFailed && NetworkUtils.isNetworkAvailable(this)){
			errorView.findViewById(R.id.click_to_reload).performClick();
		}
		if(jsBridge != null){
			jsBridge.notifyRestart();
		}
	}
}
