/*
 * Shows the home screen for an application that was not approved, picking one of three layouts
 * from the fefuse part of the inherited homeStatusInfo. onCreateView inflates the view once and
 * wires it through initViews and initWebView. refreshView then walks the error list, showing or
 * hiding five rows through updateItemStatus and recording each row's state in a map that becomes
 * statusList. When fefuse is not in the modify state, a page is loaded in the embedded WebView
 * instead, and the WebViewClient callbacks, showError, showWebPage and gotoLogin switch between
 * the loading, error and page views through the shared loadFailed flag. Clicks on rows and buttons
 * open ArchivesActivity or TemplateActivity with fixed request codes and pass statusList along;
 * onResume may replace that list with one held in ConfigStore.
 */
package com.evsania.hcreditlow.activity.fragment.home;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.ArchivesActivity;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.config.ApiUrls;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.model.ErrorInfo;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.NetworkUtils;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.utils.UrlBuilder;
import com.evsania.hcreditlow.utils.WebUrlHandler;
import com.evsania.hcreditlow.view.NoNetRefreshView;
import com.evsania.hcreditlow.view.TemplateItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * homeStatusInfo, className, onMessage, trackClick and showToast come from BaseHomeFragment; the
 * view tree is built once and reused when the view is recreated.
 */
public class UnapprovedFragment extends BaseHomeFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;  //根视图
    private ImageView topStatusIcon; //头部提示图标
    private TextView topStatusText, viewProgressText; //头部文字提示
    private LinearLayout supplementTips;  //文字提示布局
    private TemplateItemView idCardItem, bankItem, basicItem, contactItem, videoItem;
    private TextView applyAccountButton;
    /**
     * Starts true and is cleared by updateItemStatus once any row is shown while data is being
     * gathered or with an error message; it is never set back to true.
     */
    private boolean noReason = true;  //是否是无理由拒绝、需要修改
    /**
     * Starts true and is cleared when a shown row has a status other than 1; it decides whether
     * the apply button is enabled and which top message appears.
     */
    private boolean allComplete = true; //是否全部综合认证完成
    private LinearLayout supplementItem, modifyItem, noChanceItem; //三种可以显示的整体布局
    /**
     * Holds the three mutually exclusive layouts that showOnly switches between.
     */
    private ArrayList<LinearLayout> itemLayouts;
    /**
     * Created in initWebView.
     */
    private WebUrlHandler webViewHelper;
    private WebView webView;  //全额拒绝内嵌页面
    private NoNetRefreshView noNetView;  //错误view
    private View loadingView;  //加载中view
    private ImageView loadingImage; //加载中icon
    private String webUrl;  //web页面地址
    /**
     * Set by the error paths and cleared when a load begins; onPageFinished reads it so that a
     * failed load still ends on the error view.
     */
    private boolean loadFailed; //web页面加载失败
    /**
     * Reused for every modify click, carrying the origin value 3 and the current statusList.
     */
    private Bundle archiveBundle = new Bundle();
    /**
     * Five entries in row order (id card, bank, basic, contact, video): 2 means the row needs no
     * change and 3 means it needs attention. It is replaced in refreshView, resetStatusList and
     * onResume.
     */
    private ArrayList<Integer> statusList = new ArrayList<>();
    private AnimationDrawable loadingAnim; //加载中的帧动画

    //初始化view
    private void initViews() {
        itemLayouts = new ArrayList<>();

        topStatusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        topStatusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        viewProgressText = (TextView) rootView.findViewById(R.id.tv_view_progress);
        viewProgressText.setOnClickListener(this);

        //综合认证中的布局
        supplementItem = (LinearLayout) rootView.findViewById(R.id.ll_supplement_item);
        // Each of the three layouts must be in this list, or showOnly cannot hide it when another
        // is shown.
        itemLayouts.add(supplementItem);
        supplementTips = (LinearLayout) rootView.findViewById(R.id.ll_supplement_item_top_tips);
        // Every row starts hidden; refreshView shows only the rows that updateItemStatus makes
        // visible.
        idCardItem = (TemplateItemView) rootView.findViewById(R.id.rl_id_card_item);
        idCardItem.setOnClickListener(this);
        idCardItem.setVisibility(View.GONE);
        bankItem = (TemplateItemView) rootView.findViewById(R.id.rl_bank_item);
        bankItem.setOnClickListener(this);
        bankItem.setVisibility(View.GONE);
        basicItem = (TemplateItemView) rootView.findViewById(R.id.rl_basic_item);
        basicItem.setOnClickListener(this);
        basicItem.setVisibility(View.GONE);
        contactItem = (TemplateItemView) rootView.findViewById(R.id.rl_contact_item);
        contactItem.setOnClickListener(this);
        contactItem.setVisibility(View.GONE);
        videoItem = (TemplateItemView) rootView.findViewById(R.id.rl_video_item);
        videoItem.setOnClickListener(this);
        videoItem.setVisibility(View.GONE);
        applyAccountButton = (TextView) rootView.findViewById(R.id.tv_apply_open_account);
        applyAccountButton.setOnClickListener(this);

        //完全拒绝时的布局
        modifyItem = (LinearLayout) rootView.findViewById(R.id.ll_modify_item);
        itemLayouts.add(modifyItem);

        //全额拒绝的布局
        noChanceItem = (LinearLayout) rootView.findViewById(R.id.ll_no_chance_item);
        noChanceItem.setVisibility(View.GONE);
        itemLayouts.add(noChanceItem);

        //加载中界面
        loadingView = rootView.findViewById(R.id.rl_load_refresh);
        // Starts in the loading state, with the loading view up and the WebView invisible rather
        // than gone until a page is revealed.
        loadingView.setVisibility(View.VISIBLE);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);

        //拒绝需要修改
        rootView.findViewById(R.id.tv_modify_baisc_info).setOnClickListener(this);

        noNetView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        noNetView.setVisibility(View.GONE);
        // The reload control sits inside the error view, and its clicks arrive in onClick under
        // the click_to_reload id.
        noNetView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        loadingImage = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadingImage.setVisibility(View.VISIBLE);

        //初始化webview
        initWebView();
    }

    //初始化webView
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The loading icon's drawable must be an AnimationDrawable or this cast fails;
        // onPageStarted starts it, and showError and showWebPage stop it.
        loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
        webViewHelper = new WebUrlHandler(activity, this, webView, null);
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are not fetched inside the WebView but handed to another app through
        // DownloadHandler.
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.requestFocus();
    }

    //将加载内容页面的状态恢复
    public void gotoLogin() {
        // Returns the screen to the loading state (loading view and spinner shown, error view
        // hidden, WebView invisible) before a reload.
        noNetView.stopLoading();
        loadingView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    //重写父类方法
    @Override
    protected void initView() {

    }

    @Override
    protected void onMessage(Message message) {
        // Runs the base handler first, then forwards every message to the web helper, which exists
        // only after initWebView has run.
        super.onMessage(message);
        webViewHelper.handleMessage(message);
    }

    //根据审核状态信息刷新页面
    private void refreshView() {
        // Without the refusal details nothing is changed, and the views stay as initViews set
        // them.
        if (homeStatusInfo == null || homeStatusInfo.fefuse == null)
            return;

        // In the modify state the rows shown depend on the error list; otherwise a web page is
        // loaded in the no-chance layout.
        if (homeStatusInfo.fefuse.isModify) {
            if (homeStatusInfo.fefuse.errorList != null && homeStatusInfo.fefuse.errorList.size() > 0) {
                List<ErrorInfo> infoList = homeStatusInfo.fefuse.errorList;

                // Every row starts at 2 and is raised to 3 when its entry has a status other than
                // 1; for example, a single bank entry with status 0 gives {1:2, 2:3, 3:2, 4:2,
                // 5:2}.
                Map<Integer, Integer> statusMap = createStatusMap();
                // Stays true while no type 1 entry has had a non-1 status or a message, and while
                // it is true a type 6 entry also drives the id card row. It is updated during the
                // loop, so a type 6 entry listed before the type 1 entry still sees it as true.
                boolean noIdCard = true;
                for (int i = 0; i < infoList.size(); i++) {
                    ErrorInfo errorInfo = infoList.get(i);
                    if (errorInfo.type == 1) {
                        //身份证信息，审核完成，审核中，审核失败
                        updateItemStatus(idCardItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1) {
                            statusMap.put(1, 3);
                            noIdCard = false;
                        }
                        if (!TextUtils2.isBlank(errorInfo.errorMsg)) {
                            // An id card entry with a message removes the stored IS_ID_CARD_FINISH
                            // flag.
                            ConfigStore.getInstance().remove("IS_ID_CARD_FINISH");
                            noIdCard = false;
                        }
                        // Each entry is cached under its type minus one, so indexes run from 0 to
                        // 5.
                        ErrorInfoCache.getInstance().putError(0, errorInfo);
                    } else if (errorInfo.type == 2) {
                        updateItemStatus(bankItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1) {
                            statusMap.put(2, 3);
                        }
                        ErrorInfoCache.getInstance().putError(1, errorInfo);
                    } else if (errorInfo.type == 3) {
                        updateItemStatus(basicItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1) {
                            statusMap.put(3, 3);
                        }
                        ErrorInfoCache.getInstance().putError(2, errorInfo);
                    } else if (errorInfo.type == 4) {
                        updateItemStatus(contactItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1)
                            statusMap.put(4, 3);
                        ErrorInfoCache.getInstance().putError(3, errorInfo);
                    } else if (errorInfo.type == 5) {
                        updateItemStatus(videoItem, errorInfo.errorMsg, errorInfo.status);
                        if (errorInfo.status != 1)
                            statusMap.put(5, 3);
                        ErrorInfoCache.getInstance().putError(4, errorInfo);
                    } else if (errorInfo.type == 6) {
                        // Type 6 has no row of its own. When it has a message or a non-1 status,
                        // it clears IS_LIVE_BODY_FINISH and fills the id card row if that row is
                        // still hidden.
                        if (!TextUtils2.isBlank(errorInfo.errorMsg) || errorInfo.status != 1) {
                            ConfigStore.getInstance().remove("IS_LIVE_BODY_FINISH");
                            if (idCardItem.getVisibility() == View.GONE)
                                updateItemStatus(idCardItem, errorInfo.errorMsg, errorInfo.status);
                        }
                        if (noIdCard) {
                            updateItemStatus(idCardItem, errorInfo.errorMsg, errorInfo.status);
                        }
                        ErrorInfoCache.getInstance().putError(5, errorInfo);
                    }
                }
                // Any row that cleared allComplete in updateItemStatus keeps the apply button
                // disabled and the tips visible.
                if (allComplete) {
                    supplementTips.setVisibility(View.GONE);
                    applyAccountButton.setEnabled(true);
                } else {
                    applyAccountButton.setEnabled(false);
                }

                // Backgrounds depend on position among the visible rows. With three visible rows
                // and tips shown, the first two get item_enter_bg_sl and the third gets the bottom
                // selector with its split line hidden. A single row gets the bottom selector when
                // tips show, and the full selector otherwise.
                final TemplateItemView[] itemViews = new TemplateItemView[]{idCardItem, bankItem, basicItem, contactItem, videoItem};
                ArrayList<TemplateItemView> showItemViews = new ArrayList<>();
                for (int i = 0; i < itemViews.length; i++) {
                    if (itemViews[i].getVisibility() == View.VISIBLE)
                        showItemViews.add(itemViews[i]);
                }

                // Read after allComplete may have hidden the tips, so a complete list draws its
                // first row with the top selector.
                boolean isShowTips = supplementTips.getVisibility() == View.VISIBLE;
                for (int i = 0; i < showItemViews.size(); i++) {
                    TemplateItemView item = showItemViews.get(i);
                    if (showItemViews.size() == 1) {
                        if (isShowTips)
                            item.setItemBg(R.drawable.bg_item_template_bottom_selector);
                        else item.setItemBg(R.drawable.bg_item_template_selector);
                        item.setSplitVisiable(View.INVISIBLE);
                    } else if (i == 0) {
                        if (isShowTips)
                            item.setItemBg(R.drawable.item_enter_bg_sl);
                        else item.setItemBg(R.drawable.bg_item_template_top_selector);
                    } else if (i == showItemViews.size() - 1) {
                        item.setItemBg(R.drawable.bg_item_template_bottom_selector);
                        item.setSplitVisiable(View.INVISIBLE);
                    } else {
                        item.setItemBg(R.drawable.item_enter_bg_sl);
                    }
                }

                // If noReason is still true, updateItemStatus showed no row, so only the modify
                // layout is offered, without the apply button.
                if (noReason) { //无原因审核
                    ConfigStore.getInstance().put("IS_MODIFY_FOR_NO_REASON", true);
                    showOnly(modifyItem);
                    applyAccountButton.setVisibility(View.GONE);
                    topStatusText.setText(R.string.unapproved_top_status_msg);
                } else {
                    // Only this path stores the map as statusList, in row order 1 to 5.
                    statusList = collectStatus(statusMap);
                    showOnly(supplementItem);
                    applyAccountButton.setVisibility(View.VISIBLE);
                    if (allComplete) {
                        topStatusText.setText(R.string.unapproved_top_status_msg_0);
                        topStatusIcon.setImageResource(R.mipmap.ic_t_complete);
                    } else {
                        topStatusText.setText(R.string.unapproved_top_status_msg_5);
                    }
                }
            } else {
                // The modify state with a missing or empty error list also falls back to the
                // modify layout.
                showOnly(modifyItem);
                applyAccountButton.setVisibility(View.GONE);
            }
        } else {
            //不可申请产品，则只显示申请状态
            if (homeStatusInfo.fefuse.needAskInLoan) {
                //需要补调查问卷时，使用调查问卷地址
                webUrl = homeStatusInfo.fefuse.askIndexUrl;
                // Adds the expected time and the server time as query parameters, starting the
                // query with '?'.
                webUrl = webUrl + "?expecttime=" + homeStatusInfo.fefuse.expecttime + "&servertime=" + homeStatusInfo.fefuse.servicetime;
                applyAccountButton.setVisibility(View.GONE);
                // The top tag area is hidden only in the questionnaire case.
                rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
                showOnly(noChanceItem);
            } else {
                showOnly(noChanceItem);
                // A loan_product_type value of "2" selects the alternative top message.
                if ("2".equals(ConfigManager.getValue("loan_product_type")))
                    topStatusText.setText(R.string.unapproved_top_status_msg_6_lakala);
                else
                    topStatusText.setText(R.string.unapproved_top_status_msg_6);
                applyAccountButton.setVisibility(View.GONE);
                webUrl = homeStatusInfo.fefuse.diversionUrl;

            }
            // Both non-modify branches set webUrl before this load.
            loadWebUrl();
        }
    }

    private void loadWebUrl() {
        // A blank address or no network goes straight to the error view. Otherwise the address is
        // passed through UrlBuilder, and the built form is kept in webUrl, which the reload click
        // reuses.
        if (TextUtils2.isNotBlank(webUrl)) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                webUrl = UrlBuilder.buildUrl(webUrl);
                webView.loadUrl(webUrl);
                loadFailed = false;
                Logger.log(className, webUrl);
            } else {
                showError();
            }
        } else showError();
    }

    //根据需要修改信息项跳转到不同页面
    private void gotoModify() {
        // Opens the first row whose entry is not 2, using the same request codes as gotoArchives;
        // only when all five are 2 does it open TemplateActivity with 14. Right after
        // resetStatusList every entry is 3, so request code 12 is chosen.
        if (statusList.get(0) != 2) {
            FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, 12, archiveBundle);
        } else if (statusList.get(1) != 2) {
            FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, 9, archiveBundle);
        } else if (statusList.get(2) != 2) {
            FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, 13, archiveBundle);
        } else if (statusList.get(3) != 2) {
            FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, 15, archiveBundle);
        } else if (statusList.get(4) != 2) {
            FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, 16, archiveBundle);
        } else {
            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
        }
    }

    //显示对应的view布局
    void showOnly(LinearLayout layout) {
        // Compares by reference: the given layout becomes visible and the others in itemLayouts
        // become GONE, so a layout not in the list leaves all three hidden.
        for (LinearLayout item : itemLayouts) {
            if (layout == item) item.setVisibility(View.VISIBLE);
            else item.setVisibility(View.GONE);
        }
    }

    /**
     * While fefuse.isDataing is true, every reported row is shown with its own status and clears
     * noReason. Otherwise a row is shown only when its status is not 1 and its message is not
     * blank, and then always with status 2. For example, status 0 with an empty message hides the
     * row and leaves both flags unchanged.
     */
    void updateItemStatus(TemplateItemView itemView, String errorMsg, int status) {
        if (homeStatusInfo.fefuse.isDataing) {
            noReason = false;
            if (status != 1 && allComplete) {
                allComplete = false;
            }
            itemView.setVisibility(View.VISIBLE);
            itemView.setStatus(status, errorMsg, true);
        } else {
            if (status == 1) {
                itemView.setVisibility(View.GONE);
            } else {
                if (TextUtils2.isBlank(errorMsg)) {
                    itemView.setVisibility(View.GONE);
                } else {
                    allComplete = false;
                    noReason = false;
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setStatus(2, errorMsg, true);
                }
            }
        }
    }

    /**
     * Shows the error view over the loading view, hides the spinner image, and stops the animation
     * if initWebView has set it.
     */
    public void showError() {
        loadFailed = true;
        loadingView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.GONE);
        if (loadingAnim != null)
            loadingAnim.stop();
    }

    void gotoArchives(int requestCode) {
        // A fresh bundle each time, carrying origin 3 and the current statusList.
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        bundle.putIntegerArrayList("statusList", statusList);
        FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, requestCode, bundle);
    }

    /**
     * Reveals the page by stopping the animation, hiding the loading layer and stopping the error
     * view's own spinner.
     */
    public void showWebPage() {
        loadFailed = false;
        if (loadingAnim != null)
            loadingAnim.stop();
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
    }

    /**
     * Every row defaults to 2.
     */
    Map<Integer, Integer> createStatusMap() {
        int supcode = 2;
        Map<Integer, Integer> map = new HashMap<>();
        map.put(1, supcode);
        map.put(2, supcode);
        map.put(3, supcode);
        map.put(4, supcode);
        map.put(5, supcode);
        return map;
    }

    /**
     * Turns the map into a five-entry list in key order 1 to 5.
     */
    ArrayList<Integer> collectStatus(Map<Integer, Integer> map) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(map.get(1));
        list.add(map.get(2));
        list.add(map.get(3));
        list.add(map.get(4));
        list.add(map.get(5));
        return list;
    }

    /**
     * Marks all five rows as 3, which makes gotoModify start from the first row.
     */
    void resetStatusList() {
        statusList.clear();
        for (int i = 0; i < 5; i++) {
            statusList.add(i, 3);
        }
    }

    /**
     * 按钮点击事件
     *
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_view_progress) {
            // Opens ArchivesActivity with request code 22, type 1 and the progress title.
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("title", getString(R.string.progress_borrow_detail_title));
            FragmentNavigator.startActivityWithBundle(activity, ArchivesActivity.class, 22, bundle);
            trackClick("AE00126");
        } else if (id == R.id.click_to_reload) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                noNetView.startLoading();
                gotoLogin();
                // Waits 500 ms after switching to the loading state, then reloads the stored
                // webUrl.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFailed = false;
                        webView.loadUrl(webUrl);
                    }
                }, 500);
            } else {
                showToast(R.string.base_no_network);
                showError();
            }
        } else if (id == R.id.tv_submit || id == R.id.tv_apply_open_account) {
            //重新申请
            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
            trackClick("AE00132");
        } else if (id == R.id.rl_id_card_item) {
            // Each row opens ArchivesActivity through gotoArchives with its own request code: 12
            // id card, 9 bank, 13 basic, 15 contact, 16 video.
            gotoArchives(12);
            trackClick("AE00127");
        } else if (id == R.id.rl_bank_item) {
            gotoArchives(9);
            trackClick("AE00128");
        } else if (id == R.id.rl_basic_item) {
            gotoArchives(13);
            trackClick("AE00129");
        } else if (id == R.id.rl_contact_item) {
            gotoArchives(15);
            trackClick("AE00130");
        } else if (id == R.id.rl_video_item) {
            gotoArchives(16);
            trackClick("AE00131");
        } else if (id == R.id.tv_modify_baisc_info) {
            // Resets the list to all 3s and puts that same list object into archiveBundle before
            // gotoModify reads it.
            resetStatusList();
            ConfigStore.getInstance().put("IS_MODIFY_FOR_NO_REASON", true);
            archiveBundle.putInt("from", 3);
            archiveBundle.putIntegerArrayList("statusList", statusList);
            gotoModify();
            trackClick("AE00122");
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // onReceivedError can fire before this callback, so the flag keeps a failed load on
            // the error view.
            if (loadFailed) {
                showError();
            } else {
                // When webUrl starts with the API base URL, the page is not revealed here and
                // stays behind the loading view.
                if (!webUrl.startsWith(ApiUrls.getInstance().getApiBaseUrl())) {
                    showWebPage();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A load that starts without a network is marked failed at once, so onPageFinished
            // keeps the error view.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                showError();
                loadFailed = true;
            } else {
                loadingAnim.start();
                Logger.log(className, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            loadFailed = true;
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag;
            if (url.startsWith("hsinaif://")) {
                flag = true;
                webViewHelper.handleUrl(url);
            } else {
                flag = super.shouldOverrideUrlLoading(view, url);
            }
            return flag;
        }
    };

    /**
     * Both callbacks only call the default implementation.
     */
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

    /**
     * Hands a download URL to any app that can view it through ACTION_VIEW; if starting that
     * activity throws, the failure is only logged.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mediaType, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.log("xyz", "下载失败");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built and refreshed only on first creation. Later calls detach the
        // cached root from its old parent, since a view cannot have two parents.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_unapproved, null);
            initViews();
            refreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When ConfigStore holds a TEMPLATE_STATUS_FLAGS list, it replaces statusList; the raw
        // ArrayList type means its elements are not checked as Integer here.
        ArrayList<Integer> integers = ConfigStore.getInstance().getTyped("TEMPLATE_STATUS_FLAGS", ArrayList.class);
        if (integers != null)
            statusList = integers;
    }
}
