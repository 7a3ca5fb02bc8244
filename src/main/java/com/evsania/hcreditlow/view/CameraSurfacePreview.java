package com.evsania.hcreditlow.view;

import android.content.Context;
import android.hardware.Camera;

/**
 * 拍照预览（身份证拍摄）：后置摄像头、横屏，只拍照不录制
 */
public class CameraSurfacePreview extends CameraSurfaceVideoPreview {

    public CameraSurfacePreview(Context context) {
        super(context, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
    }

    /**
     * 拍照，结果交给 callback.onPictureTaken
     */
    public void takePicture(Camera.PictureCallback callback) {
        getCamera().takePicture(null, null, callback);
    }
}
