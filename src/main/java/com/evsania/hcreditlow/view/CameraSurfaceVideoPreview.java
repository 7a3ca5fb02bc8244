/*
 * Shows a camera preview on this surface, records up to 15 seconds of MP4 video from the same
 * camera, and plays the last recording back on the surface. Surface callbacks drive the preview:
 * surfaceCreated opens and configures the camera and reports the outcome through CameraCallback,
 * surfaceChanged starts the preview, and surfaceDestroyed releases the camera. toggleRecording
 * reopens the camera, hands it to a MediaRecorder and writes to a new file whose path is kept in
 * videoPath, which startPlayback later reads. The camera, recorder and player fields are set to
 * null after release, so later calls can test them.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.utils.CameraUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * 拍摄录制
 */
public class CameraSurfaceVideoPreview extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    /**
     * The open camera, or null after releaseCamera. It is opened in surfaceCreated and opened
     * again in toggleRecording.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Outcome of the last surfaceCreated attempt, passed on to CameraCallback.onCameraReady.
     */
    private boolean cameraReady = false;
    // 录制
    private MediaRecorder recorder;
    /**
     * Picks the branch the next toggleRecording takes. It is cleared by a manual stop, by
     * abortRecording and by the 15 s limit in the info listener.
     */
    private boolean recording = false;
    /**
     * Absolute path of the latest recording. It is null until the first recording starts, and
     * startPlayback reads from it.
     */
    private String videoPath;
    // 回放
    private MediaPlayer player;
    //上下文
    private Context context;

    private CameraCallback callback;
    private CompletionListener completionListener;
    // Camera面向 默认前置
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    // 预览与照片的旋转角度，默认竖屏
    private int rotation = 90;


    /**
     * Registers itself so the surface callbacks below are called. It uses the front camera when
     * CameraUtils reports one, otherwise the back camera.
     */
    public CameraSurfaceVideoPreview(Context context) {
        super(context);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (CameraUtils.hasFrontCamera()) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    /**
     * 拍照预览（CameraSurfacePreview）用：指定摄像头与旋转角度
     */
    CameraSurfaceVideoPreview(Context context, int cameraFacing, int rotation) {
        // Delegates first so the holder setup and facing check run, then overrides facing and
        // rotation with the caller's values.
        this(context);
        this.cameraFacing = cameraFacing;
        this.rotation = rotation;
    }

    public CameraSurfaceVideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSurfaceVideoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 释放
     */
    private void releaseCamera() {
        // Does nothing when no camera is open, so every stop and error path can call it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 配置相机
     */
    private void configureCamera() {
        // Requires camera to be open. Every setting below goes into one Parameters object, which
        // is applied at the end.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // This closest size is computed up front but only used when 640x480 is not offered.
        final Camera.Size previewSize = CameraUtils.getClosestPreviewSize(
                parameters.getSupportedPreviewSizes(), 1);
        // 640x480 is used when supported. Otherwise the closest supported size is used.
        boolean has640x480 = false;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == 640 && size.height == 480) {
                has640x480 = true;
            }
        }
        if (has640x480) {
            parameters.setPreviewSize(640, 480);
        } else {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        final Camera.Size pictureSize = CameraUtils.getClosestPreviewSize(
                parameters.getSupportedPictureSizes(), 1);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // Rotates saved pictures by the display rotation: 90 (portrait) for video, 0 for the
        // landscape photo preview.
        parameters.setRotation(rotation);

        // getParameters returns a copy, so none of the settings above take effect without this
        // call.
        camera.setParameters(parameters);
    }

    /**
     * 支持的视频尺寸，不支持时返回预览尺寸
     */
    private List<Camera.Size> getSupportedVideoSizes() {
        // Falls back to preview sizes when the device reports no separate list of video sizes.
        if (camera.getParameters() != null && camera.getParameters().getSupportedVideoSizes() != null) {
            return camera.getParameters().getSupportedVideoSizes();
        } else {
            return camera.getParameters().getSupportedPreviewSizes();
        }
    }

    /**
     * 录制 or 停止录制
     */
    public boolean toggleRecording() {
        // Returns false if any step throws. A failed attempt releases the recorder and camera and
        // leaves recording off.
        boolean success = true;
        try {
            // Stop branch. If recorder.stop throws, the catch below runs abortRecording, so the
            // recorder and camera are still freed.
            if (recording) {
                recording = false;

                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                }
                releaseCamera();
            } else {
                // Set before setup begins. If any step below throws, abortRecording sets it back
                // to false.
                recording = true;
                // The preview camera from surfaceCreated is released and reopened with the same
                // facing, so the recorder gets a freshly configured instance.
                releaseCamera();
                camera = Camera.open(cameraFacing);
                configureCamera();
                // Recording uses a fixed 90° display orientation, whatever the rotation field
                // holds.
                camera.setDisplayOrientation(90);
                // The camera must be unlocked before setCamera, or MediaRecorder cannot take it
                // over.
                camera.unlock();
                recorder = new MediaRecorder();
                recorder.reset();
                // The hint is stored in the MP4 for players to rotate by: 270° for the front
                // camera and 90° for the back camera.
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    recorder.setOrientationHint(270);
                } else {
                    recorder.setOrientationHint(90);
                }

                recorder.setCamera(camera);
                // MediaRecorder needs this order: sources, then output format, then encoders, size
                // and rates, then output file, then prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoSize(640, 480);
                // The 480p profile only supplies bit rate and frame rate; the size stays fixed at
                // 640x480.
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                recorder.setAudioEncodingBitRate(44100);
                // Caps the video bit rate at 1,048,576 bits per second. A profile rate of
                // 2,000,000 becomes 1,048,576, while 800,000 stays 800,000.
                if (profile.videoBitRate > 1 * 1024 * 1024) {
                    recorder.setVideoEncodingBitRate(1 * 1024 * 1024);
                } else {
                    recorder.setVideoEncodingBitRate(profile.videoBitRate);
                }
                recorder.setVideoFrameRate(profile.videoFrameRate);
                recorder.setPreviewDisplay(holder.getSurface());
                // videoPath points at the new file from here on, even if the recording later
                // fails.
                videoPath = CameraUtils.createVideoFile().getAbsolutePath();
                recorder.setOutputFile(videoPath);
                // At 15000 ms the recorder stops writing and reports MAX_DURATION_REACHED to the
                // listener below.
                recorder.setMaxDuration(15000);
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                        // Repeats the stop branch of toggleRecording and also notifies callback.
                        // After this, the next toggle starts a new recording instead of stopping
                        // one.
                        if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            Logger.d("CameraSurfacePreview", "-->最大时间设置录制完毕");
                            if (mediaRecorder != null) {
                                mediaRecorder.stop();
                                mediaRecorder.release();
                            }
                            recorder = null;
                            recording = false;
                            callback.onRecordingStopped();
                            releaseCamera();
                        }
                    }
                });
                // prepare must come after every setter. A throw from prepare or start sends
                // control to the catch blocks.
                recorder.prepare();
                recorder.start();
            }
        } catch (IllegalStateException e) {
            success = false;
            abortRecording();
        } catch (Exception e) {
            success = false;
            abortRecording();
        }
        return success;
    }

    /**
     * Calls reset instead of stop, because recording may never have started or stop may already
     * have failed. Afterwards recording is false and the camera is closed.
     */
    private void abortRecording() {
        recording = false;
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        releaseCamera();
    }

    /**
     * 停止当前播放并重新播放
     */
    public boolean restartPlayback() {
        // Releases any current player first, so a single player holds the surface.
        stopPlayback();
        return startPlayback();
    }

    /**
     * 播放录制的视频
     */
    public boolean startPlayback() {
        boolean success = false;
        try {
            // Returns false when any step throws, including when videoPath is null or the file is
            // missing.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDisplay(holder);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            // The finally closes the stream even when setDataSource throws.
            FileInputStream fis = new FileInputStream(new File(videoPath));
            try {
                player.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            // prepare is synchronous, so start can follow at once and onPrepared has nothing to
            // do.
            player.prepare();
            player.start();
            success = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        if (player != null) {
            player.pause();
            player.stop();
            player.release();
            player = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * 视频路径
     */
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Precondition: completionListener must be set before playback reaches its end.
        completionListener.onFinished();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * 初始化接口
     */
    public void setCreateCallback(CameraCallback callback) {
        // A null argument is ignored, so the previous callback stays in place.
        if (callback != null) {
            this.callback = callback;
        }
    }

    public void setMediaCompletionsetListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log("CameraSurfacePreview", "surfaceChanged() is called");
        try {
            // Runs on every surface change. If surfaceCreated failed, camera is null and the
            // resulting exception is only logged.
            camera.startPreview();
        } catch (Exception e) {
            Logger.log("CameraSurfacePreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log("CameraSurfacePreview", "surfaceCreated() is called");
        try {
            // The display orientation comes from the rotation field here, unlike the fixed 90°
            // used by toggleRecording.
            camera = Camera.open(cameraFacing);
            camera.setDisplayOrientation(rotation);
            configureCamera();
            camera.setPreviewDisplay(holder);
            cameraReady = true;
        } catch (Exception e) {
            Logger.log("CameraSurfacePreview", "Error setting camera preview: " + e.getMessage());
            cameraReady = false;
        }
        if (callback != null) {
            callback.onCameraReady(cameraReady);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frees the camera when the surface goes away; surfaceCreated opens it again when the
        // surface returns.
        releaseCamera();
        Logger.log("CameraSurfacePreview", "surfaceDestroyed() is called");
    }

    /**
     * 相机回调接口
     */
    public static interface CameraCallback {
        /**
         * Only the 15 s limit in the info listener calls this; a manual toggle does not.
         */
        public void onRecordingStopped();

        /**
         * Called after each surfaceCreated, with whether the camera opened and received the
         * surface.
         */
        public void onCameraReady(boolean success);
    }

    /**
     * 播放接口
     */
    public static interface CompletionListener {
        /**
         * Called from onCompletion when playback of the recording reaches its end.
         */
        public void onFinished();
    }
}
