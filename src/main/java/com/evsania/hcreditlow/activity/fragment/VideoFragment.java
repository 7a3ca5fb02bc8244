/*
 * Runs the video step of a flow whose progress is held by flagLayout: it shows any video already
 * saved for the current account, lets the user record a new one once camera and microphone
 * permission are granted, uploads it and then submits the media id for checking. Saved state comes
 * from MediaRecord rows loaded in gotoLogin, and the fields videoPath, mediaUrl, mediaId,
 * submitted and verified decide what submitVideo does on each tap. Server replies arrive as
 * Message objects in onMessage, which chains the upload reply into a submit call and, on a
 * successful check, rewrites the stored record, routes onward and finishes the activity. The
 * recorder is a separate activity whose result returns through onActivityResult under request code
 * 4096.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.config.AppSettings;
import com.evsania.hcreditlow.config.UserContext;
import com.evsania.hcreditlow.activity.TemplateActivity;
import com.evsania.hcreditlow.activity.VideoRecordActivity;
import com.evsania.hcreditlow.api.base.dyna.DynaCommonResult;
import com.evsania.hcreditlow.domain.init.CommonService2;
import com.evsania.hcreditlow.mediasubmit.MediaSubmitter;
import com.evsania.hcreditlow.dao.MediaRecord;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.helper.PermissionHelper;
import com.evsania.hcreditlow.helper.ErrorInfoCache;
import com.evsania.hcreditlow.model.ErrorDetailInfo;
import com.evsania.hcreditlow.model.ErrorInfo;
import com.evsania.hcreditlow.platform.util.FileUtils;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.platform.util.TextUtils2;
import com.evsania.hcreditlow.platform.api.base.TransferProgress;
import com.evsania.hcreditlow.platform.base.config.ConfigManager;
import com.evsania.hcreditlow.platform.base.manager.ServiceRegistry;
import com.evsania.hcreditlow.platform.net.base.ResultItem;
import com.evsania.hcreditlow.platform.net.http.download.ImageLoader;
import com.evsania.hcreditlow.utils.AppUiHelper;
import com.evsania.hcreditlow.utils.FragmentNavigator;
import com.evsania.hcreditlow.view.LoadRoundImage;
import com.evsania.hcreditlow.view.OpenAccountFlagLinearLayout;
import com.evsania.hcreditlow.view.UploadProgressDialog;
import com.evsania.hcreditlow.view.AffirmDialog;
import com.evsania.hcreditlow.view.AffirmCancelDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BasicFragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private OpenAccountFlagLinearLayout flagLayout;
    private UploadProgressDialog loadingDialog;
    private LoadRoundImage videoImage;
    private View bgView;
    private View maskView;
    private TextView demoText;
    private TextView takeText;
    private ImageView tagImage;
    private TextView failedText;

    /**
     * Local path of a fresh recording, or after a successful upload the server's "turl" value;
     * blank means nothing new was recorded, which makes submitVideo fall back to the stored
     * mediaUrl.
     */
    private String videoPath;
    /**
     * True once an upload reply has supplied a mediaId, so a later tap only resubmits that id
     * instead of uploading again; reset by a new recording or a failed upload.
     */
    private boolean submitted = false;
    /**
     * Set true when the check succeeds and false on the other reply code.
     */
    private boolean verified = false;
    /**
     * Gates the auto-dismiss of the permission dialog in onResume; cleared when the recorder
     * reports opType 3 and set again when the user taps the dialog's settings button.
     */
    private boolean hasGoneSettings = true;
    /**
     * Rows for the current account loaded in gotoLogin; onMessage reuses it to decide whether old
     * rows must be deleted before the new one is saved.
     */
    private List<MediaRecord> mrList;
    /**
     * Values from the saved type-2 record, used when the user submits without recording again.
     */
    private String mediaId;
    private String mediaUrl;
    private String mediaThumUrl;

    private MediaSubmitter verifyService;
    private CommonService2 uploader;

    /**
     * 初始化View
     */
    private void initViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.video_fragment_title);

        flagLayout = rootView.findViewById(R.id.open_flag_view);
        videoImage = rootView.findViewById(R.id.iv_video_fragment);

        bgView = rootView.findViewById(R.id.view_video_fragment_bg);
        maskView = rootView.findViewById(R.id.view_video_mask_laye_bg);

        demoText = rootView.findViewById(R.id.tv_bg_id_front_demo);
        demoText.setOnClickListener(this);
        takeText = rootView.findViewById(R.id.tv_video_fragment_take);
        takeText.setOnClickListener(this);
        tagImage = rootView.findViewById(R.id.iv_video_fragment_tag);

        failedText = rootView.findViewById(R.id.tv_video_fragment_failed);
        // The error text stays hidden until refreshStatus finds a message to show.
        failedText.setVisibility(View.GONE);

        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);

    }


    /**
     * 查询当前录制的视频，弹出加载框上传,上传成功后，去验证接口
     */
    private void submitVideo() {

        // Branches are checked in order, so earlier ones win. Example: a saved record with a
        // thumbnail leaves videoPath blank and mediaUrl set, so unless the second branch applies,
        // the saved mediaId is resubmitted with no upload.
        if (TextUtils2.isBlank(videoPath) && TextUtils2.isBlank(mediaUrl)) {
            showToast(R.string.video_fragment_video_null);
        } else if (flagLayout.getStatus(4) == 3 && TextUtils2.isBlank(videoPath)
                && !ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON")) {
            // Reached when status 3 is stored for index 4 in flagLayout, nothing new was recorded
            // and the modify flag is off, so the old video is not resent.
            showToast(R.string.base_not_modify_tips);
        } else if (TextUtils2.isBlank(videoPath) && !TextUtils2.isBlank(mediaUrl)) {
            showMessage(R.string.base_dialog_text_submit);
            this.verifyService.submitMedia(mediaId, "");
        } else if (!TextUtils2.isBlank(videoPath) && !TextUtils2.isBlank(mediaUrl) && videoPath.equals(mediaUrl)) {
            showMessage(R.string.base_dialog_text_submit);
            this.verifyService.submitMedia(mediaId, "");
        } else if (submitted && !verified) {
            // The upload already returned an id but the check has not succeeded, so only the
            // submit call is repeated; when submitted and verified are both true no branch runs.
            this.verifyService.submitMedia(mediaId, "");
        } else if (!submitted) {
            // Upload path: the progress dialog is created once and reused across taps,
            // updateUploadProgress drives it, and the reply lands in onMessage under the upload
            // code.
            setShowProgress(false);
            if (loadingDialog == null) {
                loadingDialog = new UploadProgressDialog(activity);
            }
            loadingDialog.show();
            List<File> files = new ArrayList<>();
            files.add(new File(videoPath));
            this.uploader.uploadFiles(files, 1, 4);
        }
    }

    /**
     * 读取视频帧
     */
    private Bitmap readVideoFrame() {
        Bitmap frameAtTime = null;
        // getFrameAtTime with no argument lets the retriever pick a representative frame; any
        // failure leaves null, which callers pass on to the image view.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frameAtTime = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Release sits in finally so the retriever is freed even when setDataSource
                // throws.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return frameAtTime;
    }

    /**
     * 进入视频页面
     */
    void gotoLogin() {
        if (activity.getIntent() != null) {

            // "from" defaults to 2 when absent, and statusList is applied only with exactly five
            // entries; 4 is the index this fragment passes to every flagLayout and error-cache
            // call.
            int from = activity.getIntent().getIntExtra("from", 2);
            this.flagLayout.setFrom(from);
            ArrayList<Integer> list = activity.getIntent().getIntegerArrayListExtra("statusList");
            if (list != null && list.size() == 5) {
                flagLayout.setStatusList(list, 4);
            }
        }

        // Every row with mediatype 2 overwrites the media fields, so the last one wins; when rows
        // exist but none has type 2, neither state method runs and the layout keeps its inflated
        // visibilities.
        mrList = MediaRecord.find(MediaRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
        if (mrList.size() > 0) {
            for (MediaRecord mr : mrList) {
                if (mr.mediatype == 2) {
                    mediaId = mr.mediaid;
                    mediaUrl = mr.mediaurl;
                    mediaThumUrl = mr.mediathumurl;

                    // A thumbnail URL is loaded remotely; otherwise the saved URL is treated as a
                    // local file, copied into videoPath and a frame is read from it.
                    if (!TextUtils2.isBlank(mediaThumUrl)) {
                        ImageLoader.getInstance()
                                .loadImage(activity, mediaThumUrl, videoImage, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
                    } else {
                        videoPath = mr.mediaurl;
                        videoImage.setImageBitmap(readVideoFrame());
                    }

                    refreshStatus();
                }
            }
        } else {
            // With no rows the demo state is shown, and when from is 4 the flag layout is hidden
            // too.
            showEmptyState();
            if (flagLayout.getFrom() == 4) {
                flagLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // On a 200 retcode this branch ends the flow: toast, rebuild the record, navigate, clear
        // files, finish; any other retcode only shows the server message and leaves verified
        // unchanged.
        if (msg.what == 1879048193) {
            dismissLoading();
            DynaCommonResult res = (DynaCommonResult) msg.obj;
            if (res.retcode != 200) {
                showToast(res.msg);
            } else {
                showToast(R.string.video_fragment_video_success);

                verified = true;
                // 记录下上传后返回的id和url
                String url = this.videoPath;
                // After an upload, videoPath holds the server's turl and serves as both url and
                // thumbnail; with no new recording the saved url and thumbnail are kept.
                String thumUrl = this.videoPath;
                if (TextUtils2.isBlank(this.videoPath)) {
                    url = this.mediaUrl;
                    thumUrl = this.mediaThumUrl;
                }
                MediaRecord record = new MediaRecord(UserContext.getUser().getAccountId(), mediaId, 2, url);
                record.mediathumurl = thumUrl;
                // Existing rows for the account are deleted first so only one record remains;
                // whether that delete runs depends on mrList as loaded in gotoLogin.
                if (mrList.size() > 0) {
                    mrList.clear();
                    MediaRecord.deleteAll(MediaRecord.class, "accountId = ?", UserContext.getUser().getAccountId());
                }
                mrList.add(record);
                // 本地保存一下
                MediaRecord.saveInTx(mrList);

                int homeStatus = ConfigManager.getInt("home_status");
                boolean isModifyForNoReason = ConfigStore.getInstance().getBoolean("IS_MODIFY_FOR_NO_REASON");
                // from 1 goes straight to TemplateActivity 14; from 3, from 4, the modify flag or
                // home_status 5 send the home update broadcast with 5, then open TemplateActivity
                // unless from is 2 or 4. Example: from 4 only broadcasts, from 2 with home_status
                // 5 only broadcasts, from 3 does both.
                if (flagLayout.getFrom() == 1) {
                    FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                } else if (flagLayout.getFrom() == 3 ||
                        flagLayout
                                .getFrom() == 4 || isModifyForNoReason || homeStatus == 5) {
                    AppUiHelper.sendHomeUpdateBroadcast(activity, 5);
                    if (flagLayout.getFrom() != 2 &&
                            flagLayout.getFrom() != 4) {
                        FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
                    }
                }

                clearTempFiles();
                activity.finish();
            }
        } else if (msg.what == 1879048194) {
            // With verified false and submitted still true, the next tap resubmits the same id
            // instead of uploading again.
            verified = false;
            showToast(R.string.base_server_error_tip);
            dismissLoading();
        } else if (msg.what == 268435464) { //上传接口返回
            dismissLoading();
            showMessage(R.string.base_dialog_text_submit);
            DynaCommonResult res = (DynaCommonResult) msg.obj;
            // On success the server id and turl replace mediaId and videoPath and the submit call
            // follows at once; submitted is set so a repeat tap skips the upload.
            if (res.retcode == 200) {
                ResultItem item = res.data;
                if (item != null) {
                    ResultItem data = (ResultItem) item.get("data");
                    mediaId = data.getString("id");
                    videoPath = data.getString("turl");
                    //提交验证
                    this.verifyService.submitMedia(mediaId, "");
                    submitted = true;
                }

            } else {//上传失败，清除标志
                // Clearing submitted lets the next tap upload the same file again.
                submitted = false;
                showToast(res.msg);
                dismissLoading();
            }
        } else if (msg.what == 268435465) {
            showToast(R.string.base_server_error_tip);
            dismissLoading();
            dismissLoading();
        } else if (msg.what == 268435466) {
            // Progress replies only update the dialog, using the completeSize and totalSize they
            // carry.
            DynaCommonResult res = (DynaCommonResult) msg.obj;
            Logger.debug(className, "--> completeSize：" + res.progress.completeSize + "，totalSize：" + res.progress.totalSize);
            updateUploadProgress(res.progress);
        }
    }

    /**
     * 更新进度条
     */
    void updateUploadProgress(final TransferProgress progress) {
        if (progress != null) {
            long total = progress.totalSize;
            long current = progress.completeSize;
            // The percentage is truncated: 512 of 2048 bytes gives 25, and any value at or above
            // 100 is clamped to 100.
            int percent = (int) (((double) current / total) * 100);
            if (percent >= 100) {
                loadingDialog.setProgress(100);
            } else {
                loadingDialog.setProgress(percent);
            }
            // At completion the dialog closes after 200 ms, so the full bar is drawn first, and
            // the submit message replaces it while the server answers.
            if (percent >= 100) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showMessage(R.string.base_dialog_text_submit);
                    }
                }, 200);
            }
        }
    }

    /**
     * 显示错误信息,和状态
     */
    void showFailure(boolean show, String text) {
        if (show) {
            failedText.setVisibility(View.VISIBLE);
            failedText.setText(text);
        } else {
            failedText.setVisibility(View.GONE);
        }
    }

    /**
     * 获取状态显示
     */
    void refreshStatus() {
        // A non-blank first detail shows the failed tag and its text; otherwise status 2 shows the
        // failed tag alone; any other case, including no stored info, shows the normal recorded
        // tag.
        ErrorInfo info = ErrorInfoCache.getInstance().getError(4);
        if (info != null) {
            if (info.errorDetails != null && info.errorDetails.size() > 0) {
                ErrorDetailInfo detailInfo = info.errorDetails.get(0);
                if (!TextUtils2.isBlank(detailInfo.desc)) {
                    showTakeState(true);
                    showFailure(true, detailInfo.desc);
                    return;
                }
            }
            if (info.status == 2) {
                showTakeState(true);
                return;
            }
        }
        showTakeState(false);
    }

    /**
     * 显示适合拍摄
     */
    void showTakeState(boolean failed) {
        // Switches from the demo layout to the preview: image and mask shown, plain background
        // hidden, and the take button relabelled for recording again; failed only picks the tag
        // image.
        demoText.setVisibility(View.GONE);
        takeText.setVisibility(View.VISIBLE);

        videoImage.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.GONE);
        maskView.setVisibility(View.VISIBLE);

        tagImage.setVisibility(View.VISIBLE);
        if (failed) {
            tagImage.setBackgroundResource(R.mipmap.bg_video_not_pass);
        } else {
            tagImage.setBackgroundResource(R.mipmap.bg_video_record);
        }
        takeText.setText(R.string.video_fragment_re_recording);
        takeText.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 空状态
     */
    void showEmptyState() {
        // Reverse of showTakeState for the demo layout; maskView is left as it is.
        videoImage.setVisibility(View.GONE);

        bgView.setVisibility(View.VISIBLE);

        tagImage.setVisibility(View.GONE);
        demoText.setVisibility(View.VISIBLE);
        takeText.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // An unfinished step at index 4 asks for confirmation before leaving.
        if (!flagLayout.isFinished(4)) {
            showLeaveDialog();
        } else {
            leavePage();
        }
    }

    @Override
    protected void initView() {
        // Resolves the services that submitVideo and the onMessage upload branch call; they must
        // be set before the first submit tap.
        verifyService = ServiceRegistry.getService(MediaSubmitter.class);
        uploader = ServiceRegistry.getService(CommonService2.class);
    }

    void leavePage() {
        // Only from values 1 and 3 route onward to TemplateActivity 14; all others just close
        // after the temporary videos are cleared.
        if (flagLayout.getFrom() == 1 || flagLayout
                .getFrom() == 3) {
            FragmentNavigator.startActivity(activity, TemplateActivity.class, 14);
        }
        clearTempFiles();
        activity.finish();
    }

    void showLeaveDialog() {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessage(getString(R.string.identity_auto_dialog_message));
        // The cancel-side button leaves through leavePage; the OK-side button only closes the
        // dialog and keeps the user on this page.
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                leavePage();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void clearTempFiles() {
        // Deletes the recording directory on a background thread so finishing the activity does
        // not wait on file I/O; the delete may still be running after finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(new File(AppSettings.StoragePaths.videoDir));
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4096 is the request code used by openRecorder and by the relaunch below; only RESULT_OK
        // results are handled, and opType picks the outcome.
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK) {
            int resultType = data.getIntExtra("opType", -1);
            if (resultType == 1) {
                // A new local path differs from mediaUrl, so submitVideo will upload it.
                this.videoPath = data.getStringExtra("videoPath");
                submitted = false;
                if (readVideoFrame() != null) {
                    if (readVideoFrame() != null) {
                        videoImage.setImageBitmap(readVideoFrame());
                    } else {
                        videoImage.setImageResource(R.drawable.bg_img_loading_s);
                    }
                }
                showTakeState(false);
                showFailure(false, null);
            } else if (resultType == 2) {
                // opType 2 relaunches the recorder with isRecord set, under the same request code.
                Intent intent = new Intent(activity, VideoRecordActivity.class);
                intent.putExtra("isRecord", true);
                intent.putExtra("FRAGMNET_TYPE", 17);
                startActivityForResult(intent, 4096);
            } else if (resultType == 3) {
                // Clearing hasGoneSettings stops onResume from closing this tip until the user has
                // pressed its settings button.
                hasGoneSettings = false;
                showPermissionTip(getString(R.string.permission_camera_dialog));
            } else if (resultType == 4) {
                // opType 4 only informs the user; no state changes.
                final AffirmDialog dialog = new AffirmDialog(activity);
                dialog.setMessage("录制过程中，出现错误，请重新录制！");
                dialog.setOkButton(getString(R.string.base_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:

                onBackPressed();

                trackClick("AE00091");

                break;
            case R.id.tv_submit:

                submitVideo();

                trackClick("AE00093");
                break;
            case R.id.tv_bg_id_front_demo:
            case R.id.tv_video_fragment_take:

                // The recorder opens here only when the helper returns true; request code 33333
                // sends the system answer to onRequestPermissionsResult, which opens it once both
                // permissions are granted.
                if (PermissionHelper.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                }, 33333)) {
                    openRecorder();
                }
                trackClick("AE00092");

                break;
            default:
                break;
        }
    }

    private AffirmCancelDialog permissionDialog;

    void showPermissionDialog(String permission) {
        // Any permission other than CAMERA is named as audio in the message.
        String msg = String.format(getString(R.string.permission_dialog),
                permission.equals(Manifest.permission.CAMERA) ? getString(R.string.permission_camera) : getString(R.string.permission_audio));

        showPermissionTip(msg);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }

    void showPermissionTip(String msg) {
        // The dialog is built once and reused, with only its message changed between calls; its
        // settings button sets hasGoneSettings so onResume may close it on return.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasGoneSettings = true;
                    Intent intent = AppUiHelper.createAppSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }
        permissionDialog.setMessage(msg);
        permissionDialog.show();
    }

    void openRecorder() {
        // The result comes back to onActivityResult under 4096.
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra("FRAGMNET_TYPE", 17);
        startActivityForResult(intent, 4096);
    }

    void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across view re-creation, so initViews and gotoLogin run only
        // the first time.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_video_data, null);
            initViews();
            gotoLogin();
        } else {
            // A cached view may still be attached to its old container, and Android throws when
            // adding a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 33333:
                // An empty result, as when the request is interrupted, does nothing.
                if (grantResults.length != 0) {
                    boolean isCameraGrant;
                    boolean isAudioGrant;

                    // Camera is index 0 and audio index 1, as requested in onClick. A permanent
                    // denial opens the settings tip and stops; a plain denial falls through to
                    // asking again. Example: camera granted and audio denied once leads to a new
                    // request, and a lone result counts audio as granted.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                            showPermissionDialog(permissions[0]);
                            break;
                        }
                        isCameraGrant = false;
                    } else {
                        isCameraGrant = true;
                    }
                    if (grantResults.length > 1) {
                        if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                            if (PermissionHelper.isPermanentlyDenied(activity, permissions[1])) {
                                showPermissionDialog(permissions[1]);
                                break;
                            }
                            isAudioGrant = false;
                        } else {
                            isAudioGrant = true;
                        }
                    } else {
                        isAudioGrant = true;
                    }

                    if (isCameraGrant && isAudioGrant) {
                        openRecorder();
                        break;
                    }
                    PermissionHelper.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }, 33333);

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the user returns from settings, the tip closes itself only when both permissions
        // are now granted and hasGoneSettings is true.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int audioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

            if (cameraPermission == PackageManager.PERMISSION_GRANTED && audioPermission == PackageManager.PERMISSION_GRANTED) {
                if (hasGoneSettings) {
                    permissionDialog.dismiss();
                }
            }
        }
    }
}
