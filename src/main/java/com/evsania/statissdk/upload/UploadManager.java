/*
 * Single shared entry point for uploads. It skips the request when the network is down, and as the
 * engine's callback it clears stored records on success. It releases Tracker's uploading flag
 * after both outcomes.
 */
package com.evsania.statissdk.upload;

import android.content.Context;

import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.statissdk.core.Tracker;
import com.evsania.statissdk.db.dao.DbManager;
import com.evsania.statissdk.model.DeviceInfo;
import com.evsania.statissdk.util.AppUtil;

/**
 * 上报管理类
 */
public class UploadManager implements UploadCallback {

    private static final String TAG = UploadEngine.class.getSimpleName();
    private Context context;
    private static UploadManager instance;
    private UploadEngine engine;

    private UploadManager(Context context) {
        this.context = context;
        initEngine();
    }

    /**
     * The first caller's context is kept, and later contexts are ignored.
     */
    public synchronized static UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    private void initEngine() {
        engine = new UploadEngine(this);
    }

    @Override
    public void onUploadSuccess() {
        //发送成功后删除全部数据
        Logger.debug(TAG, "-->delete before" + " :>>>>>> " + "all data");
        // Clearing runs before the flag is released, while saveAndMaybeUpload stores nothing, so
        // the records deleted are those present when the upload began.
        DbManager.getInstance(context).clear();
        Logger.debug(TAG, "-->delete after" + " :>>>>>> " + "all data");
        Tracker.resetUploading();
    }

    //网络不可用时直接按上传失败处理
    public void upload(DeviceInfo deviceInfo, String... params) {
        if (!AppUtil.isNetworkAvailable(context)) {
            onUploadFailure();
            return;
        }
        engine.upload(deviceInfo, params);
    }

    @Override
    public void onUploadFailure() {
        Tracker.resetUploading();
    }
}
