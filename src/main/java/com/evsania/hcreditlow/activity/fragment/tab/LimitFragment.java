/*
 * Shows the credit-line web page in its tab. The address comes from the creditline_up_url setting,
 * cached by getCreditUrl and passed through UrlBuilder. initWebView sets up the WebView with a
 * loading layer, an error panel and the page itself, and the WebViewClient callbacks move between
 * them. needsReload links those callbacks to the retry paths in onClick, onMessage and onResume.
 * onResume also reloads when the rebuilt address differs from the one last loaded.
 */
package com.evsania.hcreditlow.activity.fragment.tab;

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

public class LimitFragment extends BaseHomeFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private View loadingView;
    private NoNetRefreshView errorView;
    private ImageView animationView;
    private AnimationDrawable loadingAnimation;
    private WebView webView;
    private WebUrlHandler jsBridge;
    private String url;
    /**
     * Filled from ConfigManager on the first non-blank read and kept for the fragment's life.
     */
    private String creditUrlCache;
    private String currentUrl;
    /**
     * Set by any failure and cleared after a load is issued or a page is shown; the retry paths
     * check it.
     */
    private boolean needsReload = false;

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // A failed load keeps the error panel even though the page reports finished. Pages
            // whose recorded URL starts with the API base URL do not reveal the web view.
            if (needsReload) {
                showNoNetwork();
            } else if (TextUtils2.isNotBlank(currentUrl)
                    && !currentUrl.startsWith(ApiUrls.getInstance().getApiBaseUrl())) {
                showWebContent();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // currentUrl, not the callback's own url, is what onPageFinished tests, so the two
            // callbacks must see the same address.
            currentUrl = url;
            if (!NetworkUtils.isNetworkConnected(activity)) {
                showNoNetwork();
                needsReload = true;
            } else {
                loadingAnimation.start();
                Logger.log(className, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the load as failed before onPageFinished runs, so that callback keeps the
            // error panel.
            needsReload = true;
            showNoNetwork();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean consumeEvent = false;
            // 原生协议交给 WebUrlHandler 处理
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                consumeEvent = true;
            } else {
                consumeEvent = super.shouldOverrideUrlLoading(view, url);
            }

            return consumeEvent;
        }

    };

    /**
     * Downloads open through an ACTION_VIEW intent. If no app accepts it, the exception is caught
     * and only logged.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.log("dev", "下载失败");
            }
        }

    }

    /**
     * The web view stays invisible and the loading layer visible until onPageFinished reveals the
     * page. This must run before gotoLogin.
     */
    private void initWebView() {
        loadingView = rootView.findViewById(R.id.rl_load_refresh);
        loadingView.setVisibility(View.VISIBLE);
        animationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        animationView.setVisibility(View.VISIBLE);
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        webView = (WebView) rootView.findViewById(R.id.web_view);

        webView.setVisibility(View.INVISIBLE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false); // 不显示缩放工具
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setSupportMultipleWindows(true); //支持多窗口
        // The mixed-content setting is guarded because it exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new DownloadStartListener());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(this.chromeClient);
        webView.requestFocus();

        jsBridge = new WebUrlHandler(activity, LimitFragment.this, webView, null);
        jsBridge.setJumpFrom(7);
        loadingAnimation = (AnimationDrawable) animationView.getDrawable();
        loadingAnimation.start();
    }

    /**
     * Reads the setting again only while the cache is blank, so once it is filled, only UrlBuilder
     * can make a later built address differ.
     */
    private String getCreditUrl() {
        if (TextUtils2.isBlank(creditUrlCache)) {
            creditUrlCache = ConfigManager.getString("creditline_up_url");
        }
        return creditUrlCache;
    }

    /**
     * The error layer covers both a blank address and no network. needsReload is cleared right
     * after loadUrl, and a failing load sets it again.
     */
    public void gotoLogin(){
        this.url = UrlBuilder.buildUrl(getCreditUrl());
        if(TextUtils2.isNotBlank(url)){
            if (NetworkUtils.isNetworkConnected(activity)) {
                webView.loadUrl(url);
                needsReload = false;
            } else {
                showNoNetwork();
            }
        }else{
            showNoNetwork();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        jsBridge.handleMessage(msg);

        if (msg.what == 6666666
                && TextUtils2.isNotBlank(url) && needsReload) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }
    }

    /**
     * Shows the loading layer with its animation and hides both the error panel and the web view
     * while a retry is pending.
     */
    public void showErrorView() {
        errorView.stopLoading();
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the animation and exposes the error panel. The flag set here drives the retries in
     * onResume and onMessage.
     */
    public void showNoNetwork() {
        needsReload = true;
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        animationView.setVisibility(View.GONE);
        if (loadingAnimation != null)
            loadingAnimation.stop();
    }


    /**
     * Hides the loading layer and shows the page. The error panel's visibility is not changed
     * here.
     */
    public void showWebContent() {
        needsReload = false;
        if (loadingAnimation != null)
            loadingAnimation.stop();
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_reload:
                // When offline the error state stays and a toast is shown. Otherwise the loading
                // layer appears and gotoLogin runs after a 500 ms delay posted on webView.
                if (!NetworkUtils.isNetworkConnected(activity)) {
                    showToast(R.string.base_no_network);
                    showNoNetwork();
                    return;
                }
                errorView.startLoading();
                showErrorView();
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        gotoLogin();
                    }
                }, 500L);
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is reused; on later calls it is only removed from its previous parent
        // before being returned.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_open_box, null);
            initWebView();
            gotoLogin();
        } else {
            ViewGroup layout = (ViewGroup) rootView.getParent();
            if (layout != null) {
                layout.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The address is rebuilt on every resume. If it is non-blank and differs from url ignoring
        // case, it is stored and loaded at once. This load does not clear needsReload, so after an
        // earlier failure the block below also schedules a retry of the new address.
        String refreshUrl = UrlBuilder.buildUrl(getCreditUrl());
        if (TextUtils2.isNotBlank(refreshUrl) && !url.equalsIgnoreCase(refreshUrl)) {
            this.url = refreshUrl;
            if (NetworkUtils.isNetworkConnected(activity)) {
                webView.loadUrl(refreshUrl);
            } else {
                showNoNetwork();
            }
        }
        if (TextUtils2.isNotBlank(url) && needsReload) {
            if (NetworkUtils.isNetworkConnected(activity)) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }
        // Notifies the handler on every resume, after any reload has been started.
        if (jsBridge != null) {
            jsBridge.notifyRestart();
        }
    }
}
