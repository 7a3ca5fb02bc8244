package com.evsania.hcreditlow.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.WebUrlHandler;
import com.evsania.hcreditlow.view.NoNetRefreshView;
import com.evsania.hcreditlow.view.ScrollListenerWebView;

import java.net.URISyntaxException;

/**
 * 通用WebView Activity
 */
public class ShadowStatesBarWebActivity extends BasicActivity implements View.OnClickListener, ScrollListenerWebView.ScrollChangedCallback {

    private ScrollListenerWebView webView;

    private String url;
    private View loadingLayout;
    private NoNetRefreshView errorView;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Reset by loadUrl and set by onPageStarted when offline or by onReceivedError. onPageFinished
     * reads it to choose between the error view and the content.
     */
    private boolean pageLoadFailed = false;
    private TextView titleView;
    private TextView stepView;
    private String title;
    private int stepIndex = -1;

    private WebUrlHandler urlHandler;
    //是否在onResume时加载
    private boolean refreshOnResume = false;
    private String refresh;
    private String from;
    private String tag;

    //状态栏
    private View statusBarView;
    //标题栏
    private View titleBar;
    //标题栏背景
    private Drawable titleBackground;

    private void parseRefreshFlag() {
        // Case is ignored, so "TRUE" and "true" both enable it, while null or "yes" leave it
        // false; the method never sets it back to false.
        if (TextUtils2.isNotBlank(refresh) && refresh.equalsIgnoreCase("true")) {
            refreshOnResume = true;
        }
    }


    private void initUrlHandler() {
        // Built after initViews so that webView and titleView already exist when the handler
        // receives them.
        urlHandler = new WebUrlHandler(this, webView, titleView);
    }

    @Override
    protected void initView() {

    }

    private void applyStatusBarHeight() {
        //设置高度
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Sets the status-bar spacer height to the inherited pendingCode value, then shows the
        // spacer.
        params.height = pendingCode;
        statusBarView.setLayoutParams(params);
        statusBarView.setVisibility(View.VISIBLE);
        Log.e("czw", "statusBarHeight" + pendingCode);
    }

    private void initViews() {
        //标题栏渐变背景
        titleBackground = new ColorDrawable(getResources().getColor(R.color.white));


        titleBar = findViewById(R.id.layout_shadow_title_root);

        statusBarView = findViewById(R.id.view_statsbar);



        loadingLayout = findViewById(R.id.rl_load_refresh);
        // Starting state: loading layer and image visible, error view gone and WebView invisible,
        // until showContent or showErrorView changes it.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage = (ImageView) findViewById(R.id.iv_load_animation);
        loadingImage.setVisibility(View.VISIBLE);
        errorView = (NoNetRefreshView) findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        findViewById(R.id.header_back).setOnClickListener(this);
        //标题
        titleView = (TextView) findViewById(R.id.header_title);
        // A blank or missing title falls back to the app name.
        if (TextUtils2.isBlank(title)) {
            titleView.setText(R.string.app_name);
        } else {
            titleView.setText(title);
        }
        stepView = (TextView) findViewById(R.id.header_step);
        stepView.setOnClickListener(this);
        //创建webview
        webView = (ScrollListenerWebView) findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);
        webView.setOnScrollChangedCallback(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置与js交互的权限
        webSettings.setDomStorageEnabled(true);//启用DOM存储
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setBuiltInZoomControls(false);//不使用内置缩放控件
        webSettings.setSaveFormData(false);//停止保存表单数据
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);//启用多窗口
        // webClient and chromeClient are field initializers, so they already exist when onCreate
        // calls initViews.
        webView.setWebViewClient(webClient);//设置WebViewClient

        webView.setWebChromeClient(chromeClient);
        //获取焦点
        webView.requestFocus();
        onPostInit();

        // The image's drawable must be an AnimationDrawable or this cast throws a
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

    }

    private void loadUrl() {
        // A blank url does nothing, which leaves the loading layer showing.
        if (TextUtils2.isNotBlank(url)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                webView.loadUrl(url);
                // The flag is reset after the call, but WebView loads asynchronously, so this runs
                // before onPageStarted can set it again.
                pageLoadFailed = false;
                Logger.info(className, url);
            } else {
                //网络不佳
                showErrorView();
            }
        }
    }

    private void onPostInit() {

    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitle(title);
        }
    };

    /**
     * Puts the screen back into its loading state before a retry, although the name suggests
     * login. The animation is not restarted here; onPageStarted restarts it.
     */
    void goLogin() {
        errorView.stopLoading();
        loadingLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    public void showErrorView() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        // The error view stays on top of the loading layer, and the animation is stopped because
        // the spinner image is hidden.
        errorView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    void showContent() {
        // Stops the animation and hides the whole loading layer, so only the WebView remains
        // visible.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
    }

    private WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Losing the network at page start marks the load as failed, so onPageFinished shows
            // the error view instead of the content.
            if (!NetworkUtils.isNetworkAvailable(ShadowStatesBarWebActivity.this)) {
                showErrorView();
                pageLoadFailed = true;
            } else {
                loadingAnimation.start();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageLoadFailed = true;
            showErrorView();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String startHEvsania = "hsinaif://";
            // Returning true stops the WebView from loading the custom scheme; WebUrlHandler
            // handles it instead.
            if (url.startsWith(startHEvsania)) {
                //解析URL
                urlHandler.handleUrl(url);
                return true;
            }
            String start = "http://";
            String startSecure = "https://";
            if (url.startsWith(start) || url.startsWith(startSecure)) {
                // The default WebViewClient returns false here, so the WebView loads http and
                // https links itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
            //intent开头
            String startIntent = "intent://";
            if (url.startsWith(startIntent)) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // The BROWSABLE category is added and the component and selector are cleared,
                    // so the parsed intent can only resolve to activities that accept browsable
                    // intents, not to a component named in the URL.
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    //打开Activity
                    startActivityIfNeeded(intent, -1);
                } catch (URISyntaxException e) {
                    Logger.info(className, "Intent::参数获取错误");
                } catch (ActivityNotFoundException e) {
                    Logger.info(className, "Intent::no activity found");
                }
                return true;
            }
            //打开第三方应用
            Intent otherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is set for the external activity; if nothing can handle the URL, it is only
            // logged and is still treated as handled.
            otherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(otherIntent);
            } catch (ActivityNotFoundException e) {
                Logger.info(className, "no activity found for " + url);
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished also runs after an error, so the flag decides which view is shown.
            if (pageLoadFailed) {
                showErrorView();
            } else {
                //成功展示webview
                showContent();
            }
            Logger.info(className, "webView>>load>>finish");
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 9923 whose "exit" extra is true closes this screen as well.
        if (requestCode == 9923 && data != null) {
            boolean backMain = data.getBooleanExtra("exit", false);
            if (backMain) {
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shadow_web_view);
        // 获取网页地址传值
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        from = getIntent().getStringExtra("from");
        tag = getIntent().getStringExtra("tag");
        refresh = getIntent().getStringExtra("refresh");

        initViews();

        //设置状态栏
        applyStatusBarHeight();

        parseRefreshFlag();
        // Without the refresh flag the page loads once here; otherwise onResume loads it.
        if (!refreshOnResume) {
            loadUrl();
        }
        initUrlHandler();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the web history first. At the first page, a non-null "from" extra
        // opens MainActivity before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
            if (from != null) {
                AppUiHelper.startActivityWithBundle(ShadowStatesBarWebActivity.this, MainActivity.class, null, true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMessage(Message message) {
        // Every message goes to urlHandler, and super.onMessage is not called.
        urlHandler.handleMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Mirrors the back key: history first, then MainActivity if "from" is set, then
                // finish.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (from != null) {
                        AppUiHelper.startActivityWithBundle(this, MainActivity.class, null, true);
                    }
                    finish();
                }
                break;
            case R.id.click_to_reload://重新请求网络
                // Still offline keeps the error view up and only shows a toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(R.string.base_no_network);
                    showErrorView();
                    return;
                }
                errorView.startLoading();
                goLogin();
                // The load is delayed 500 ms after the loading state is shown.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl();
                    }
                }, 500);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the refresh flag set, the page reloads each time the activity resumes, including
        // the first time.
        if (refreshOnResume) {
            loadUrl();
        }
    }

    /**
     * 根据纵向滚动距离调整标题栏透明度
     *
     * @param l    Current horizontal scroll origin.
     * @param t    Current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // The bar's height is the scroll distance over which it fades in.
        float height = titleBar.getHeight();//最大高度
        //计算透明度
        float ratio = (float) Math.min(Math.max(t, 0), height) / height;
        int newAlpha = (int) (ratio * 255);
        titleBackground.setAlpha(newAlpha);
        titleBar.setBackgroundDrawable(titleBackground);
        Logger.info("czw", "newAlpha" + newAlpha);
        // The whole bar, title text included, fades with the ratio, so at t 0 it is fully
        // transparent.
        titleBar.setAlpha(ratio);
        Logger.debug("czw", "alpha的值" + newAlpha + ">>>>" + newAlpha + ">>ratio>>" + ratio);
        // This percentage is not clamped. Once t reaches the bar height (for example t 120 with
        // height 120 gives 100), the title text is set to black.
        int alpha = (int) (t / height * 100);
        if (alpha < 100) {
            Logger.debug("czw", "alpha的值" + alpha);
        } else if (alpha >= 100) {//开始变色
            titleView.setTextColor(getResources().getColor(R.color.black));
            Logger.debug("czw", "alpha为1的时候的值" + alpha);
        }
        Logger.debug("czw", "滑动的距离" + (t - oldt));

    }
}
