package com.cytalin.liveness.sample.liveness;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.CytalinFaceInfo;
import com.cytalin.libcommon.utility.LogUtil;
import com.cytalin.liveness.sample.liveness.view_controller.LivenessDetectionMainActivity;
import com.evsania.hcreditlow.helper.ConfigStore;
import com.evsania.hcreditlow.model.BinaryResult;
import com.evsania.hcreditlow.view.LoadingDialog;

/**
 * Liveness detection page. Stores the detection result under "LIVENESS_INFO"
 * and closes itself.
 */

public class SampleLivenessActivity extends LivenessDetectionMainActivity {

    public static final String TAG = SampleLivenessActivity.class.getSimpleName();
    private LoadingDialog mProgressDialog;
    private byte[] mPackageByteArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化出错时的回调，记录失败结果并关闭页面
     */
    @Override
    public void onInitializeFail(final Throwable ex) {
        super.onInitializeFail(ex);
        LogUtil.e(TAG, "无法初始化活体检测...", ex);
        Toast.makeText(this, "无法初始化活体检测", Toast.LENGTH_LONG).show();
        // A failure entry carries no data: false with null.
        ConfigStore.getInstance().put("LIVENESS_INFO", new BinaryResult(false, null));
        finish();
    }

    /*
    * 活体检测sdk初始化成功回调接口，开启验证
    * */
    @Override
    public void onInitializeSucc() {
        super.onInitializeSucc();
        // Verification starts only once the SDK reports a successful initialization.
        super.startVerification();
    }

    /**
     * 验证过程中发生错误时的回调，记录失败结果并关闭页面
     *
     * @param errorCode 错误码
     */

    @Override
    public void onLivenessFail(final int errorCode, final LivenessDetectionFrames dectectionFrames) {
        super.onLivenessFail(errorCode, dectectionFrames);
        ConfigStore.getInstance().put("LIVENESS_INFO", new BinaryResult(false, null));
        finish();
    }

    /**
     * 验证成功后的旧回调，仅记录日志
     */
    @Override
    public void onLivenessSuccess(final LivenessDetectionFrames verificationPackage, CytalinFaceInfo bestFaceInfo) {
        LogUtil.e(TAG, "[JUMP] onLivenessSuccess old");
    }

    /**
     * 验证成功后的回调，在后台获取检测数据
     */
    @Override
    public void onLivenessSuccess(CytalinFaceInfo bestFaceInfo) {
        // Frames are passed as null because the package is fetched afterwards in LoadingTask.
        super.onLivenessSuccess(null, bestFaceInfo);
        LogUtil.e(TAG, "[JUMP] onLivenessSuccess new");
        new LoadingTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog does not outlive the window. Nulling it makes the next
        // onPreExecute build a fresh one.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any time the page stops being visible it closes, whatever stage detection is in. Nothing
        // is written to LIVENESS_INFO here.
        this.finish();
    }

    /**
     * Runs getLivenessDetectionPackage() off the main thread. onPreExecute and onPostExecute run
     * on the UI thread, so the dialog and the stored result are only touched there.
     */
    private class LoadingTask extends AsyncTask<Void, Void, BinaryResult> {
        @Override
        protected BinaryResult doInBackground(Void... aVoid) {

            //调用getLivenessDetectionPackage()函数后，可以获取活体检测数据，
            //其中包含用于提交请求的认证包数据；返回null时视为失败。
            LivenessDetectionFrames verificationPackage = getLivenessDetectionPackage();
            BinaryResult result;
            if (verificationPackage == null) {
                result = new BinaryResult(false, null);
            } else {
                mPackageByteArray = verificationPackage.verificationData;

                result = new BinaryResult(true, mPackageByteArray);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null) {
                mProgressDialog = new LoadingDialog(SampleLivenessActivity.this);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setTitle("正在处理...");
            }
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(BinaryResult result) {
            // The result, success or failure, is stored before finish(), so it is in place once
            // this page closes.
            ConfigStore.getInstance().put("LIVENESS_INFO", result);
            finish();
        }
    }
}
