/*
 * Shows a web page in a WebView with a header, a loading animation and a no-network error view,
 * and routes custom-scheme links to a WebUrlHandler. onCreate reads the intent extras, builds the
 * views, then either loads the page at once or leaves loading to onResume when the "refresh" extra
 * is "true". The two client objects drive the three screen states: onPageStarted records the URL
 * and starts the animation, onReceivedError and offline checks call showError, and onPageFinished
 * calls showPage. File uploads run through onShowFileChooser, a storage and camera permission
 * request, then onActivityResult, with onResume answering any callback still pending with null.
 */
package com.evsania.hcreditlow.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.BitmapUtils;
import com.evsania.hcreditlow.utils.UrlBuilder;
import com.evsania.hcreditlow.utils.WebUrlHandler;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.NoNetRefreshView;

import java.net.URISyntaxException;
import java.util.List;

import me.iwf.photopicker.a_2;

/**
 * 内嵌网页
 */
public class WebActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Page address from the "url" extra after passing through UrlBuilder; goLogin and the reload
     * paths load this, not currentUrl.
     */
    private String url;
    /**
     * Checked only on leaving the page: "5" sends a home-update broadcast, any other non-null
     * value starts MainActivity.
     */
    private String from;
    /**
     * Selects the header step button in updateStepView, and the value "program" makes showPage
     * refresh bank cards.
     */
    private String tag;
    /**
     * Last URL reported by onPageStarted; onPageFinished compares it with the API base URL to
     * decide whether to reveal the page.
     */
    private String currentUrl;
    private String refresh;
    private String title;
    private TextView titleView;
    private WebView webView;
    private View loadingView;
    private NoNetRefreshView errorView;
    private ImageView loadingImage;
    private TextView stepView;
    private AnimationDrawable loadingAnimation;
    private boolean fullScreen;
    private WebUrlHandler jsBridge;
    /**
     * Pending upload callbacks from the WebView; at most one is answered, and it is cleared
     * afterwards so onResume does not answer it a second time.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    // The picker opened from the permission result: the onResume that follows keeps the callback for it.
    private boolean pickerOpening;
    /**
     * When set from the intent, onDestroy sends a home-update broadcast with value 3.
     */
    private boolean queryStatus;
    private AffirmCancelDialog dialog;

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants the origin geolocation without retaining the decision for later requests.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Passes the page's title to setTitle; the header TextView is not changed here.
            setTitle(title);

        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathsCallback, FileChooserParams fileChooserParams) {
            // Kept until onActivityResult or onResume answers it; returning true tells the WebView
            // to wait for that answer.
            WebActivity.this.filePathsCallback = filePathsCallback;
            WebActivity.this.openFileChooser();
            return true;
        }
    };

    private WebViewClient webClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // pageError set during the load wins over a normal finish, so a page that reported an
            // error stays on the error view.
            if (pageError) {
                showError();
            } else if (TextUtils2.isNotBlank(currentUrl) && !currentUrl.startsWith(ApiUrls.getInstance().getApiBaseUrl())) {
                showPage();
            }
            Logger.log(className, "webView>>load>>finish");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stored before the network check so onPageFinished sees this load's URL even when it
            // fails.
            currentUrl = url;

            // When offline the error view replaces the animation at once, and pageError makes
            // onPageFinished keep it.
            if (!NetworkUtils.isNetworkAvailable(WebActivity.this)) {
                showError();
                pageError = true;
            } else {
                loadingAnimation.start();
                Logger.d(className, url);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageError = true;
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every scheme except http and https is consumed here so the WebView does not try to
            // load it itself.
            boolean consume = true;
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Defers to the default client, which lets the WebView load the link in place.
                consume = super.shouldOverrideUrlLoading(view, url);
            } else if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The request code -1 asks for no result; a malformed URI or a missing app is
                    // only logged.
                    startActivityIfNeeded(intent, -1);
                } catch (URISyntaxException e) {
                    Logger.log(className, "Intent::参数获取错误");
                } catch (ActivityNotFoundException e) {
                    Logger.log(className, "Intent::未找到应用");
                }
            } else {
                try {
                    // Any other scheme, such as tel: or market:, is handed to whatever app handles
                    // VIEW for it, in a new task.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return consume;
        }
    };
    private boolean pageError = false;
    /**
     * -1 until updateStepView sets 1 for "mychest" or 2 for "income"; the header step click treats
     * 1 specially and everything else as the income list.
     */
    private int stepType = -1;
    /**
     * True only when the "refresh" extra is "true"; then the page is loaded on every onResume
     * instead of once in onCreate.
     */
    private boolean refreshOnResume = false;
    /**
     * Set by the dialog's settings button so the next onResume closes the now outdated permission
     * dialog.
     */
    private boolean returnFromSettings = false;

    private void readRefreshFlag() {
        // The match ignores case, so "TRUE" also turns on reloading on resume.
        if (TextUtils2.isNotBlank(refresh) && refresh.equalsIgnoreCase("true")) {
            refreshOnResume = true;
        }
    }

    private void initJsBridge() {
        // Built after initViews because the handler takes the WebView and header title view.
        jsBridge = new WebUrlHandler(this, webView, titleView);
    }

    private void initFullScreen() {
        // Lets the layout extend under the system bars and removes the header; it must run after
        // setContentView so the header root can be found.
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            View titleLayout = findViewById(R.id.layout_title_root);
            titleLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.rl_load_refresh);
        // The loading container starts visible with the animation showing and the WebView
        // invisible, until showPage reveals the page.
        loadingView.setVisibility(View.VISIBLE);
        loadingImage = (ImageView) findViewById(R.id.iv_load_animation);
        loadingImage.setVisibility(View.VISIBLE);
        errorView = (NoNetRefreshView) findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        errorView.setVisibility(View.GONE);
        findViewById(R.id.header_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.header_title);
        if (TextUtils2.isBlank(title)) {
            // With no "title" extra the header falls back to the app name.
            titleView.setText(R.string.app_name);
        } else {
            titleView.setText(title);
        }
        stepView = (TextView) findViewById(R.id.header_step);
        stepView.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // 混合内容按兼容模式处理：不加载明文脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new WebActivity.DownloadHandler());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        // Runs after stepView is found, since updateStepView writes to it.
        updateStepView();
        // Assumes the loading ImageView's drawable is an AnimationDrawable; the page clients start
        // and stop it.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
    }

    private void updateStepView() {
        if (TextUtils2.isNotBlank(tag)) {
            // "income" shows the detail-of-income label with stepType 2; "mychest" shows the
            // my-income label with stepType 1. Any other non-blank tag leaves the view as the
            // layout set it.
            if (tag.equalsIgnoreCase("income")) {
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(getString(R.string.detail_of_income));
                stepType = 2;
            } else if (tag.equalsIgnoreCase("mychest")) {
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(getString(R.string.my_in_come_lable));
                stepType = 1;
            }
        } else {
            // A blank or missing tag hides the step button.
            stepView.setVisibility(View.GONE);
        }
    }

    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ex) {
                Logger.log("xyz", "下载失败");
            }
        }
    }

    private void notifyProgramPage() {
        // Runs on each showPage, so a "program" page asks the bridge to refresh bank cards every
        // time it is revealed.
        if (TextUtils2.isNotBlank(tag) && tag.equalsIgnoreCase("program") && jsBridge != null) {
            jsBridge.refreshBankCards();
        }
    }

    /**
     * Loads the stored url; a blank url or no network shows the error view instead of loading.
     */
    public void goLogin() {
        if (TextUtils2.isNotBlank(url)) {
            if (NetworkUtils.isNetworkAvailable(WebActivity.this)) {
                webView.loadUrl(url);
                // Cleared after loadUrl; onPageStarted or onReceivedError set it again if this
                // load fails.
                pageError = false;
                Logger.log(className, url);
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Every message goes to the bridge first; the code 6666666 also triggers a reload, but
        // only when there is a url and the last load failed.
        jsBridge.handleMessage(msg);
        if (msg.what == 6666666) {
            if (TextUtils2.isNotBlank(url) && pageError) {
                // Goes through the reload button's click handling, so it gets the same network
                // check and 500 ms delay as a user tap.
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }
    }

    /**
     * Loading state: the container shows the animation image, and the error view and WebView are
     * hidden.
     */
    public void showLoading() {
        errorView.stopLoading();
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    protected void initData() {

    }

    void showPermissionDialog(String msg) {
        // The dialog and its settings button are built once and reused; later calls only replace
        // the message.
        if (dialog == null) {
            dialog = new AffirmCancelDialog(this);
            dialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppUiHelper.createAppSettingsIntent(WebActivity.this);
                    startActivity(intent);
                    // Remembered so onResume can dismiss the dialog once the user comes back from
                    // the settings screen.
                    returnFromSettings = true;
                }
            });
        }

        dialog.setMessage(msg);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    void showPermissionRationale(String permisstion) {
        String target;
        // Storage gets the storage wording; any other permission gets the camera wording, and
        // either is put into the shared permission_dialog text.
        if (permisstion.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            target = getString(R.string.permission_storage_dialog);
        } else {
            target = getString(R.string.permission_camera);
        }
        showPermissionDialog(String.format(getString(R.string.permission_dialog), target));
    }

    /**
     * Error state: the container shows the error view without the animation image, and the WebView
     * stays hidden.
     */
    public void showError() {
        pageError = true;
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * Page state: the loading container is hidden and the WebView shown; the null check covers
     * calls after onDestroy cleared it.
     */
    public void showPage() {
        notifyProgramPage();
        pageError = false;
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        loadingView.setVisibility(View.GONE);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        errorView.stopLoading();
    }

    public void openFileChooser() {
        // From API 23 both permissions are needed first; if PermissionHelper reports they are not
        // granted, the system request with code 100 continues in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
            } else {
                a_2.a()
                        .a(1)
                        .a(WebActivity.this);
            }
        } else {
            // Below API 23 there is no runtime check, and a failure here only shows a toast asking
            // for camera and storage access.
            try {
                a_2.a()
                        .a(1)
                        .a(WebActivity.this);
            } catch (Exception e) {
                Toast.makeText(this, "请打开相机拍照及读写内存卡的权限", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bridge sees every result first; the checks below then handle this activity's own
        // request codes.
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 9923) {
            // For request 9923, the page closes only if the result carries an "exit" extra set to
            // true.
            if (data != null && data.getBooleanExtra("exit", false)) {
                finish();
            }
        }
        // Upload results are taken only while a WebView callback is pending, the result is OK and
        // the code is 233 or 666; anything else leaves the callback for onResume to cancel.
        if ((filePathCallback != null || filePathsCallback != null) && resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            if (data == null) {
                return;
            }
            List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");

            Logger.log("photos", photos.get(0) + "," + Uri.parse(photos.get(0)));

            // Only the first selected path is used; it is decoded at reduced size with 950 and
            // 1280 passed as the target sizes.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(photos.get(0), 950.0F, 1280.0F);

            // The bitmap is inserted into MediaStore to get a content URI for the WebView; if
            // decoding or insertion fails, the URI stays null.
            String insertedPath = bitmap == null ? null : MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            Uri uri = insertedPath == null ? null : Uri.parse(insertedPath);


            // The array callback is preferred when both are set; a null URI is delivered as a null
            // array rather than an array holding null.
            if (filePathsCallback != null) {

                Uri[] uris = new Uri[1];

                uris[0] = uri;

                filePathsCallback.onReceiveValue(uri == null ? null : uris);

                filePathsCallback = null;

            } else {

                filePathCallback.onReceiveValue(uri);

                filePathCallback = null;

            }
        }

    }

    @Override
    public void onBackPressed() {
        // WebView history is walked back first; the activity closes only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {

            // from "5" sends home-update broadcast 3; any other non-null value opens MainActivity;
            // with no "from" extra the page just closes.
            if (from != null) {
                if (String.valueOf(5).equals(from)) {
                    AppUiHelper.sendHomeUpdateBroadcast(this, 3);
                } else {
                    AppUiHelper.startActivityWithBundle(this, MainActivity.class, null, true);
                }
            }
            NetworkUtils.hideSoftInput(this);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.header_step:
                // Logged-out users go to login instead of the step page.
                if (UserContext.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    String url;
                    String title;
                    // stepType 1 opens the my-income page tagged "income" with refresh on, so that
                    // new page shows the detail step and reloads on each resume; any other
                    // stepType opens the income list.
                    if (stepType == 1) {
                        url = ConfigManager.get("myincome_url");
                        title = getString(R.string.my_in_come_lable);
                        bundle.putString("tag", "income");
                        bundle.putString("refresh", "true");
                    } else {
                        url = ConfigManager.get("income_list_url");
                        title = getString(R.string.detail);
                    }
                    // Both config URLs pass through UrlBuilder, the same as the url extra in
                    // onCreate.
                    bundle.putString("url", UrlBuilder.buildUrl(url));
                    bundle.putString("title", title);
                    AppUiHelper.startActivityWithBundle(this, WebActivity.class, bundle, false);
                } else {
                    AppUiHelper.startActivityWithBundle(this, LoginActivity.class, null, false);
                }
                break;
            case R.id.click_to_reload:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    errorView.startLoading();
                    showLoading();
                    // The load starts 500 ms after the loading state is shown; the null check
                    // skips it if onDestroy has already cleared the WebView.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                goLogin();
                            }
                        }
                    }, 500);
                } else {
                    showToast(R.string.base_no_network);
                    showError();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        fullScreen = getIntent().getBooleanExtra("isfull", false);
        String intentUrl = getIntent().getStringExtra("url");
        // The url extra is rebuilt by UrlBuilder before use, so later loads use the built form.
        url = UrlBuilder.buildUrl(intentUrl);
        title = getIntent().getStringExtra("title");
        from = getIntent().getStringExtra("from");
        tag = getIntent().getStringExtra("tag");
        refresh = getIntent().getStringExtra("refresh");
        queryStatus = getIntent().getBooleanExtra("queryStatus", false);
        // Order matters: full-screen flags before the views are set up, views before the refresh
        // flag is read, and the bridge built last once the WebView and header exist.
        initFullScreen();
        initViews();
        readRefreshFlag();
        // When refreshOnResume is set, the first load is left to onResume so the page is not
        // loaded twice at startup.
        if (!refreshOnResume) {
            goLogin();
        }
        initJsBridge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queryStatus) {
            AppUiHelper.sendHomeUpdateBroadcast(this, 3);
        }
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request 100, the storage and camera pair, is handled; an empty result, as when the
        // request is interrupted, changes nothing.
        if (requestCode == 100) {
            if (grantResults.length == 0) {
                return;
            }
            boolean result1 = true;
            boolean result2 = true;
            // A permanently denied permission shows the settings dialog and stops; a plain denial
            // only marks its result false so the request is asked again below.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                result1 = false;
                if (PermissionHelper.isPermanentlyDenied(this, permissions[0])) {
                    showPermissionRationale(permissions[0]);
                    return;
                }
            }
            // Example: {GRANTED, DENIED}, where camera is not permanently denied, sets result2
            // false and leads to a second request with code 100 instead of the a_2 call.
            if (grantResults.length > 1) {
                if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    result2 = false;
                    if (PermissionHelper.isPermanentlyDenied(this, permissions[1])) {
                        showPermissionRationale(permissions[1]);
                        return;
                    }
                }
            }

            if (result1 && result2) {
                // Set before the a_2 call so the onResume that follows this permission result
                // keeps the upload callback instead of cancelling it.
                pickerOpening = true;
                a_2.a().a(1).a(this);
            } else {
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            goLogin();
        }
        // Results arrive before onResume, so a callback still pending here got no upload result
        // and is answered with null; otherwise the WebView would keep waiting and ignore later
        // file inputs.
        if (filePathsCallback != null && !pickerOpening) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;

        }
        if (filePathCallback != null && !pickerOpening) {

            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        // Reset every time, so the flag protects only the single resume right after the
        // permissions were granted.
        pickerOpening = false;
        if (dialog != null && dialog.isShowing() && returnFromSettings) {
            returnFromSettings = false;
            dialog.dismiss();
        }
        // A failed page reloads itself on resume once the network is available again, through the
        // reload button's click handling.
        if (TextUtils2.isNotBlank(url) && pageError && NetworkUtils.isNetworkAvailable(this)) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }
        if (jsBridge != null) {
            jsBridge.notifyRestart();
        }
    }


}
