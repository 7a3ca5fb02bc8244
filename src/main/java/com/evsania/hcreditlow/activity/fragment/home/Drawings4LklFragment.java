/*
 * Hosts a loan-disbursement web page in a WebView and switches between three states: a loading
 * layer, an error view with a reload button, and the page itself. It builds the page address from
 * the home status snapshot. onCreateView runs initViews, then initData, which configures the
 * WebView and its clients before choosing the URL and loading it; views must be bound first
 * because the clients and state methods use them. The shared flag loadFailed ties the callbacks
 * together: any error sets it, and onPageFinished then keeps the error view instead of revealing
 * the page. Custom-scheme links, messages, activity results and resume events are handed to a
 * WebUrlHandler.
 */
package com.evsania.hcreditlow.activity.fragment.home;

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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.DisplayInfo;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.BankCardUtils;
import com.evsania.hcreditlow.utils.UrlBuilder;
import com.evsania.hcreditlow.utils.WebUrlHandler;
import com.evsania.hcreditlow.view.NoNetRefreshView;

public class Drawings4LklFragment extends BaseHomeFragment implements View.OnClickListener {

    private View rootView;
    private Activity activity;
    private WebView webView;
    private View refreshLayout;
    private NoNetRefreshView noNetView;
    private ImageView loadAnimationView;
    private AnimationDrawable loadAnimation;
    /**
     * Set by errors and by showError, and cleared when a load starts or the page shows;
     * onPageFinished reads it to choose between the error view and the page.
     */
    private boolean loadFailed;
    private WebUrlHandler webHelper;
    /**
     * Becomes true once the page has been shown, so later resumes refresh bank cards.
     */
    private boolean needRefreshOnResume;
    private String pageUrl;
    /**
     * Holds the "tag" query value of the page URL; "program", in any case, selects the URL builder
     * and the bank-card refresh path.
     */
    private String tag;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            // pageUrl is non-blank here, since every load path checks it before loading. Pages
            // outside the API base URL are revealed here, while pages under it are not revealed by
            // this callback.
            if (loadFailed) {
                showError();
            } else if (!pageUrl.startsWith(ApiUrls.getInstance().getApiBaseUrl())) {
                showWebView();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Network is checked again when the page starts, so a connection lost after loadUrl
            // shows the error view at once.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                showError();
                loadFailed = true;
            } else {
                loadAnimation.start();
                Logger.debug(className, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating to the custom-scheme link; other
            // URLs get the default handling.
            if (url.startsWith("hsinaif://")) {
                webHelper.handleUrl(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private void initViews() {
        webView = (WebView) rootView.findViewById(R.id.wv_lkl_limit);
        refreshLayout = rootView.findViewById(R.id.rl_load_refresh);
        // The loading layer with its animation stays visible and the error view hidden until a
        // load callback changes them.
        refreshLayout.setVisibility(View.VISIBLE);
        noNetView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        noNetView.setVisibility(View.GONE);
        noNetView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        loadAnimationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();
    }

    private void initData() {
        initWebView();
        // All three parts are needed. If any is missing, pageUrl stays null and gotoLogin shows
        // the error view.
        if (homeStatusInfo != null && homeStatusInfo.loanProductInfo != null && homeStatusInfo.withDrawal != null) {
            pageUrl = homeStatusInfo.loanProductInfo.getLaklaPageUrl();//获取放款页的url
            Uri uri = Uri.parse(pageUrl);
            tag = uri.getQueryParameter("tag"); //获取tag
            // The withdrawal bank id is stored in ConfigStore before the URL is built, for use by
            // later card changes.
            ConfigStore.getInstance().put("WITHDRAWAL_BANKID", (Object) homeStatusInfo.withDrawal.bankid);
            if (TextUtils2.isNotBlank(tag) && tag.equalsIgnoreCase("program")) {
                pageUrl = UrlBuilder.buildUrl(pageUrl);//针对拉卡拉标签
            } else {
                // For any tag other than "program", product and withdrawal fields are copied into
                // the DisplayInfo slots as assigned below, with the bank number masked before it
                // goes into the URL.
                DisplayInfo disInfo = new DisplayInfo();
                disInfo.actionUrl = homeStatusInfo.loanProductInfo.getLaklaPageTitle();
                disInfo.tag = homeStatusInfo.loanProductInfo.getLaklaPageContent();
                disInfo.enabled = homeStatusInfo.withDrawal.isDayWithdraw;
                disInfo.label = homeStatusInfo.withDrawal.content;
                disInfo.amount = homeStatusInfo.withDrawal.creditline;
                disInfo.title = homeStatusInfo.withDrawal.bankLogo;
                disInfo.subtitle = homeStatusInfo.withDrawal.bankName;
                disInfo.buttonText = BankCardUtils.maskBankNumber(homeStatusInfo.withDrawal.bankkNumber);
                disInfo.imageUrl = homeStatusInfo.bankChangeAmount;
                pageUrl = UrlBuilder.buildWithdrawUrl(pageUrl, disInfo);//创建放款所需url
            }
        }
        gotoLogin();//加载url
    }

    private void initWebView() {
        // The handler is created before the clients are attached, because shouldOverrideUrlLoading
        // and onMessage both call it.
        webHelper = new WebUrlHandler(activity, this, webView, null, true);
        WebSettings defaultSettings = webView.getSettings();
        defaultSettings.setJavaScriptEnabled(true);
        defaultSettings.setDomStorageEnabled(true);
        defaultSettings.setSupportZoom(false);
        defaultSettings.setBuiltInZoomControls(false);
        defaultSettings.setSaveFormData(false);
        defaultSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        defaultSettings.setSupportMultipleWindows(true);

        // allow passive mixed content (e.g. images) on API 21+
        if (Build.VERSION.SDK_INT >= 21) {
            defaultSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        //取得焦点
        webView.requestFocus();
    }

    private void refreshWebHelper() {//标签页更换银行卡需刷新数据
        // Only the "program" tag page refreshes bank cards; with a blank or different tag this
        // does nothing.
        if (TextUtils2.isNotBlank(tag) && tag.equalsIgnoreCase("program")) {
            if (webHelper != null) {
                webHelper.refreshBankCards();
            }
        }
    }

    /**
     * 加载放款页url，无网络时显示错误页
     */
    public void gotoLogin() {
        // A blank pageUrl, as left when the home data was incomplete, also shows the error view.
        // loadFailed is cleared after loadUrl because the page loads asynchronously and its
        // callbacks run later.
        if (TextUtils2.isNotBlank(pageUrl)) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                webView.loadUrl(pageUrl);
                loadFailed = false;
                Logger.debug(className, pageUrl);
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // webHelper exists once initData has run during the first onCreateView.
        webHelper.handleMessage(msg);
    }

    public void showLoading() {
        noNetView.stopLoading();
        refreshLayout.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public void showError() {
        // Setting the flag here also makes a later onPageFinished keep the error view instead of
        // showing the page.
        loadFailed = true;
        refreshLayout.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
        webView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.GONE);
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }

    public void showWebView() {
        // Program-tag bank data is refreshed each time the page is revealed, and
        // needRefreshOnResume is armed so later resumes refresh too.
        refreshWebHelper();
        loadFailed = false;
        needRefreshOnResume = true;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        refreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_reload:
                // With no network, only a toast and the error view appear.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    showToast(R.string.base_no_network);
                    showError();
                } else {
                    if (TextUtils2.isNotBlank(pageUrl)) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            // Shows the error view's own spinner and the loading layer, then loads
                            // after 500 ms. loadFailed is cleared now so that load's
                            // onPageFinished can reveal the page.
                            noNetView.startLoading();
                            showLoading();
                            webView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(pageUrl);
                                }
                            }, 500);
                            loadFailed = false;
                            Logger.debug(className, pageUrl);
                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                    return;
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings_lkl, null);
            initViews();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webHelper != null) {
            // notifyRestart runs on every resume, but the bank refresh runs only after the page
            // has been shown once.
            webHelper.notifyRestart();
        }
        if (needRefreshOnResume) {
            refreshWebHelper();//此处只允许针对切换银行卡，刷新数据
        }
    }
}
