/*
 * Camera and media-file helpers. They check for a front-facing camera and pick the preview size
 * whose width is closest to a target derived from a height. They also build timestamped file paths
 * in the configured storage folders.
 */
package com.evsania.hcreditlow.utils;

import android.hardware.Camera;
import android.os.Build;

import com.evsania.hcreditlow.config.AppConstants;
import com.evsania.hcreditlow.config.AppSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtils {

    private static Camera cachedCamera = null;
    private static int cameraIndex = 0;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static boolean hasCameraFacing(int facing) {
        // Camera.getNumberOfCameras and getCameraInfo exist only from API 9, so older devices
        // report no camera of the requested facing.
        if (getSdkVersion() >= 9) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (facing == cameraInfo.facing) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * 获取最接近指定大小的尺寸,当前只关心宽度
     */
    public static Camera.Size getClosestPreviewSize(List<Camera.Size> sizes, int minHeight) {
        Camera.Size result = null;
        if (sizes != null && sizes.size() > 0) {
            // Only width is compared, against previewSizeRatio times minHeight. With a ratio of 2
            // and minHeight 480 the target is 960, and widths 640, 1280 and 1024 give distances
            // 320, 320 and 64, so the 1024 size wins.
            int reqWidth = AppConstants.previewSizeRatio * minHeight;
            int len = sizes.size();
            int[] tempSize = new int[len];
            int j = 0;
            for (Camera.Size size : sizes) {
                tempSize[j] = Math.abs(size.width - reqWidth);
                j++;
            }

            int index = 0;
            int min = 0;
            for (int i = 0; i < tempSize.length; i++) {
                if (i == 0) {
                    min = tempSize[i];
                    index = i;
                } else {
                    // The strict comparison keeps the earliest size on ties. A null or empty list
                    // skips all this and returns null.
                    if (tempSize[i] < min) {
                        min = tempSize[i];
                        index = i;
                    }
                }
            }
            result = sizes.get(index);
        }
        return result;
    }

    public static File createPhotoFile() {
        File file = null;
        // Returns null when the folder neither exists nor can be created. The method only builds a
        // path and does not create the file.
        File folder = new File(AppSettings.StoragePaths.idCardDir);
        if (!(folder.exists() || folder.mkdirs()))
            return null;
        // Names have one-second resolution, so two calls within the same second return the same
        // path, IMG_<yyyyMMdd_HHmmss>.jpg.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        file = new File(folder.getPath() + File.separator + "IMG_" + time
                + ".jpg");
        return file;
    }

    public static File createImageFile() {
        File file = null;
        // Same scheme as createPhotoFile, but in the image cache folder.
        File folder = new File(AppSettings.StoragePaths.imageCacheDir);
        if (!(folder.exists() || folder.mkdirs()))
            return null;
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        file = new File(folder.getPath() + File.separator + "IMG_" + time
                + ".jpg");
        return file;
    }

    public static File createVideoFile() {
        File file = null;
        // Same scheme with a VIDEO_ prefix and .mp4 extension in the video folder.
        File folder = new File(AppSettings.StoragePaths.videoDir);
        if (!(folder.exists() || folder.mkdirs()))
            return null;
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        file = new File(folder.getPath() + File.separator + "VIDEO_" + time
                + ".mp4");
        return file;
    }
}
