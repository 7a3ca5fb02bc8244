package com.evsania.hcreditlow.activity.fragment.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.fragment.home.BaseHomeFragment;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.UrlBuilder;
import com.evsania.hcreditlow.utils.WebUrlHandler;
import com.evsania.hcreditlow.view.NoNetRefreshView;

public class OpenBoxFragment extends BaseHomeFragment implements View.OnClickListener {
    /** that activity **/
    private Activity activity;
    /** loading view **/
    private View rootView, loadRefreshLayout;
    /** error view **/
    private NoNetRefreshView errorView;
    /** load progress animation view **/
    private ImageView loadAnimationView;
    /** load show view **/
    private WebView webView;
    /** animation **/
    private AnimationDrawable loadAnimation;
    /** to url **/
    private String url;
    /** load error false true **/
    private boolean loadFailed = false;
    /** handle template url postMessage **/
    private WebUrlHandler jsBridge;
    /**
     * Set in onPageStarted and read in onPageFinished to decide whether the finished page is
     * revealed.
     */
    private String currentPageUrl;

    /** 获取开箱子 **/
    private String moneyUrl;

    /**
     * web chrome client
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * web view client
     */
    private WebViewClient webViewClient = new WebViewClient() {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * 加载网页失败
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // onPageFinished still fires after an error, so the flag is what keeps the error panel
            // up instead of revealing a broken page.
            loadFailed = true;
            showError();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentPageUrl = url;
            // A page that starts while offline is marked failed here, so the later onPageFinished
            // shows the error panel rather than the page.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                showError();
                loadFailed = true;
            } else {
                loadAnimation.start();
                Logger.log(className, url);
            }
        }

        /**
         * 加载结束后显示错误页或网页
         */
        public void onPageFinished(WebView view, String url) {
            if (loadFailed) {
                showError();
                return;
            }

            // Pages whose URL starts with the API base URL finish without revealing the WebView,
            // so the loading layer stays on top; a blank URL is treated the same way.
            if (TextUtils2.isNotBlank(currentPageUrl) && !currentPageUrl.startsWith(ApiUrls.getInstance().getApiBaseUrl())) {
                showWebView();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_reload:
                // When offline, the user gets a toast and the error panel and nothing is loaded;
                // otherwise the error view spins and the fragment switches to its loading state
                // before reloading.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    showToast(R.string.base_no_network);
                    showError();
                    return;
                }
                errorView.startLoading();
                showLoading();
                // The reload is queued on the WebView's handler and runs after 500 ms, after the
                // loading state has been drawn.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoLogin();
                    }
                }, 500);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused; on later calls it is detached from its old
        // parent, because a view can have only one parent. This means initViews and the first load
        // run only once per fragment instance.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_open_box, null);
            initViews();
            gotoLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * 初始化控件
     */
    @SuppressWarnings({"deprecation", "annotation"})
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        /** load animation view **/
        loadRefreshLayout = rootView.findViewById(R.id.rl_load_refresh);
        loadRefreshLayout.setVisibility(View.VISIBLE);
        loadAnimationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);
        /** error view **/
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the WebView laid out while hidden, so it can load
        // behind the loading layer until showWebView reveals it.
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Downloads are handed to an ACTION_VIEW intent for the URL; any exception, such as no app
        // able to handle it, is only logged.
        webView.setDownloadListener(new DownloadIntentListener());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();

        jsBridge = new WebUrlHandler(activity, this, webView, null);
        jsBridge.setJumpFrom(6);
        // The cast needs the image view's drawable to be an AnimationDrawable, or it throws
        // ClassCastException; loadAnimation is null until this point, which is why showError and
        // showWebView check it.
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();
        loadAnimation.start();
    }

    private class DownloadIntentListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.log("download", "下载失败");
            }

        }
    }


    /**
     * Reads the config value lazily and caches it; a blank result is read again on the next call.
     */
    private String getMoneyUrl() {
        if (TextUtils2.isBlank(moneyUrl)) {
            moneyUrl = ConfigManager.getString("get_money_url");
        }
        return moneyUrl;
    }

    public void gotoLogin() {
        // A blank built URL or no network goes straight to the error panel; loadFailed is cleared
        // only once a load has actually been issued.
        url = UrlBuilder.buildUrl(getMoneyUrl());
        if (TextUtils2.isNotBlank(url)) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                webView.loadUrl(url);
                loadFailed = false;
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        jsBridge.handleMessage(msg);

        // After the bridge has seen the message, what == 6666666 retries through the reload
        // button, but only if a URL exists and the last load failed.
        if (msg.what == 6666666 && TextUtils2.isNotBlank(url) && loadFailed) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }
    }

    /**
     * Returns to the loading layer with the WebView hidden, and stops the error view's own
     * spinner.
     */
    public void showLoading() {
        errorView.stopLoading();
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Besides showing the panel, this sets loadFailed, so onPageFinished and onResume treat the
     * page as needing a reload.
     */
    public void showError() {
        loadFailed = true;
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadAnimationView.setVisibility(View.GONE);

        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }

    /**
     * Clears loadFailed and removes the whole loading/error layer so the page is visible.
     */
    public void showWebView() {
        loadFailed = false;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        loadRefreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
    }

    /**
     * The return value is inverted: false means the WebView used the back step, and true means it
     * has no history and the caller should handle back itself.
     */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This local variable hides the field of the same name and holds the freshly built URL.
        String moneyUrl = UrlBuilder.buildUrl(getMoneyUrl());
        // The page reloads only when the built URL differs, ignoring case, from the one last
        // loaded.
        if (TextUtils2.isNotBlank(moneyUrl) && !url.equalsIgnoreCase(moneyUrl)) {
            url = moneyUrl;
            if (NetworkUtils.isNetworkAvailable(activity)) {
                webView.loadUrl(moneyUrl);
            } else {
                showError();
            }
        }
        // Once the network is back after a failure, the retry goes through the reload button, so
        // it follows the same path as a tap, including the 500 ms delay.
        if (TextUtils2.isNotBlank(url) && loadFailed && NetworkUtils.isNetworkAvailable(activity)) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }

        if (jsBridge != null) {
            jsBridge.notifyRestart();
        }
    }

}
