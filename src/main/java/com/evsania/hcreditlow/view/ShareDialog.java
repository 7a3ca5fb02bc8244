/*
 * Shows a share sheet pinned to the bottom of the screen. It either sends a title, text, link and
 * image to one of four social platforms through ShareSDK's one-key share, or copies the link to
 * the clipboard. Construction starts a download of the share image into a fixed cache file unless
 * that file already exists; if the download errors or is cancelled, the remote image URL becomes
 * the image path instead. Each button dismisses the sheet after acting, while this object stays
 * the share callback: it toasts the result, and when the flag is set a success offers another
 * share.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.platform.net.base.NetResponse;
import com.evsania.hcreditlow.platform.net.base.ProtocolType;
import com.evsania.hcreditlow.platform.net.base.ResponseListener;
import com.evsania.hcreditlow.platform.net.http.download.FileDownloader;
import com.evsania.hcreditlow.platform.util.FileUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.util.ToastUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog implements View.OnClickListener,
        PlatformActionListener {

    private Activity activity;
    private String title;
    private String content;
    private String url;//分享链接

    private String imagePath;
    private String imageUrl;
    /**
     * When true, a completed share leads to a prompt offering to share again.
     */
    private boolean showContinueDialog;

    public ShareDialog(Context context, String title,String content, String url, String imageUrl,
                       boolean showContinueDialog) {
        super(context, R.style.SystemDialog);
        // The context is cast, so it must be an Activity.
        activity = (Activity) context;
        // Every instance uses the same file, so an image cached by an earlier share is reused and
        // prepareImage skips the download.
        imagePath = AppSettings.StoragePaths.imageCacheDir + "shareCredit.jpg";

        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.showContinueDialog = showContinueDialog;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.share_dialog_layout, null);
        setContentView(content);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width with bottom gravity stretches the sheet along the bottom edge of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_enter_exit_style);
        bindClick();
        prepareImage();
    }

    /**
     * Looks the platform up through ShareSDK and passes its name on, so the one-key share goes
     * straight to that platform.
     */
    private void shareToPlantForm(String platformStr) {
        Platform wechat = ShareSDK.getPlatform(platformStr);
        shareViaOneKey(wechat.getName());
    }

    private void bindClick() {
        findViewById(R.id.share_to_friends).setOnClickListener(this);
        findViewById(R.id.share_to_qzone).setOnClickListener(this);
        findViewById(R.id.share_to_wechat).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_copy).setOnClickListener(this);
        findViewById(R.id.share_cancle).setOnClickListener(this);
    }

    /**
     * Builds a fresh OnekeyShare for each share, so no settings carry over between shares.
     */
    private void shareViaOneKey(String platformName) {
        OnekeyShare oks = new OnekeyShare();
        if (null != platformName) {
            oks.setPlatform(platformName);
        }
        oks.disableSSOWhenAuthorize();
        oks.setTitleUrl(url);
        oks.setImageUrl(imageUrl);
        // imagePath is either the local cache file or, after a failed download, the remote URL.
        oks.setImagePath(imagePath);
        oks.setUrl(url);
        oks.setSite(activity.getString(R.string.app_name));
        oks.setSiteUrl(url);
        // 朋友圈分享时标题和正文对调
        if (platformName != null && platformName.equals(WechatMoments.NAME)) {
            oks.setTitle(title);
            oks.setText(content);
        } else {
            oks.setTitle(content);
            oks.setText(title);
        }
        // Results arrive in this dialog's onComplete, onError and onCancel, even though onClick
        // has already dismissed it.
        oks.setCallback(this);
        oks.show(activity);
    }

    /**
     * The success toast appears only when reading the clipboard back yields the same text as url.
     */
    private void copyLink() {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        cmb.setText(url);
        if (cmb.getText().toString().equals(url)) {
            ToastUtil.showToast(activity, activity.getString(R.string.share_copy_success));
        }
    }

    /**
     * The invite button closes this prompt and opens a new ShareDialog with the same values and
     * flag, so every successful share can repeat the offer.
     */
    private void showContinueDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitleText(activity.getString(R.string.ssdk_oks_share_completed));
        dialog.setMessage(activity.getString(R.string.share_continue_message));
        dialog.setOkButton(activity.getString(R.string.share_continue_invite), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ShareDialog(activity, title, content,url, imageUrl, showContinueDialog)
                        .show();
            }
        });
        dialog.show();
    }

    /**
     * Downloads only when the cache file is missing and the image URL is non-blank, creating the
     * cache directory first if it does not exist.
     */
    private void prepareImage() {
        File file = new File(imagePath);
        if (!file.exists() && TextUtils2.isNotBlank(imageUrl)) {
            if (!FileUtils.exists(AppSettings.StoragePaths.imageCacheDir)) {
                FileUtils.createDirectory(AppSettings.StoragePaths.imageCacheDir);
            }
            downloadImage();
        }
    }

    private void downloadImage() {
        FileDownloader downloader = new FileDownloader(imageUrl, imagePath, new
                ResponseListener() {
                    @Override
                    public void onResponse(ProtocolType.ResponseEvent event, NetResponse netResponse) {
                        // Events that do not finish the download are ignored.
                        if (ProtocolType.ResponseEvent.isFinish(event)) {
                            if (ProtocolType.ResponseEvent.SUCCESS == event) {
                                Logger.log("ShareDialog","分享图片下载成功");
                            } else if (ProtocolType.ResponseEvent.ERROR == event
                                    || ProtocolType.ResponseEvent.CANCEL == event) {
                                // Deleting any file left behind on error or cancel lets a later
                                // dialog's prepareImage try the download again, since it only
                                // checks whether the file exists.
                                File file = new File(imagePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // This instance then shares the remote URL as its image path.
                                imagePath = ShareDialog.this.imageUrl;
                            }
                        }
                    }
                });
        downloader.execute();
    }

    @Override
    public void onClick(View v) {
        // Each share button starts the share before dismissing the sheet; copy copies the link
        // first, and cancel only dismisses.
        switch (v.getId()) {
            case R.id.share_cancle:
                dismiss();
                break;
            case R.id.share_to_friends:
                shareToPlantForm(WechatMoments.NAME);
                dismiss();
                break;
            case R.id.share_to_qzone:
                shareToPlantForm(QZone.NAME);
                dismiss();
                break;
            case R.id.share_to_wechat:
                shareToPlantForm(Wechat.NAME);
                dismiss();
                break;
            case R.id.share_to_qq:
                shareToPlantForm(QQ.NAME);
                dismiss();
                break;
            case R.id.share_to_copy:
                copyLink();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        ToastUtil.showToast(activity, activity.getString(R.string.ssdk_oks_share_completed));
        // Only a completed share can lead to the continue prompt; errors and cancels just show a
        // toast.
        if (showContinueDialog) {
            showContinueDialog();
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        ToastUtil.showToast(activity, activity.getString(R.string.ssdk_oks_share_failed));
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtil.showToast(activity, activity.getString(R.string.ssdk_oks_share_canceled));
    }

}
