/*
 * Runs a full-screen video capture screen: the user reads a script shown on screen while the
 * camera records, then reviews the clip, and a result goes back to the host activity. Once the
 * camera is ready, the screen either plays a guide voice track, highlights the script characters
 * one by one and counts down before enabling the start button, or, when the intent's isRecord
 * extra is true, opens the tip dialog at once. The tip dialog leads to a countdown dialog, then
 * recording starts and tickRunnable highlights one character every 420 ms until the script ends,
 * after which recording stops and playback begins. All timers and messages go through handler5,
 * and recordFinished keeps the stop steps from running twice. Results return as an opType extra: 1
 * with a video path, 2 to re-record, 3 when the camera is not ready and 4 when playback fails.
 */
package com.evsania.hcreditlow.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.activity.adapter.AutoPlayVoiceAdapter;
import com.evsania.hcreditlow.platform.util.Logger;
import com.evsania.hcreditlow.view.AffirmCancelDialog;
import com.evsania.hcreditlow.view.CameraSurfaceVideoPreview;
import com.evsania.hcreditlow.view.CountDownDialog;
import com.evsania.hcreditlow.view.VideoRecordDialog;

/**
 * Listens to its own buttons and to the preview's CompletionListener, so the end of playback
 * arrives in onFinished.
 */
public class VideoRecordFragment extends BasicFragment implements View.OnClickListener, CameraSurfaceVideoPreview.CompletionListener {
    private String logTag = "VideoRecordFragment";
    private Activity activity;
    private View rootView;
    private CameraSurfaceVideoPreview videoPreview;
    private TextView backText;
    private TextView cancelText;
    private TextView userAttentionText;
    private View topBeginLayout;
    private View topDownLayout;
    private RelativeLayout playingTopLayout;
    private RelativeLayout recordingTopLayout;
    private TextView startButton;
    private TextView finishButton;
    private RelativeLayout bottomRecordingLayout;
    private RelativeLayout bottomFinishingLayout;
    private TextView replayText;
    private TextView reRecordText;
    private TextView doneButton;
    private CountDownDialog countdownDialog;

    private RecyclerView recyclerView;
    private AutoPlayVoiceAdapter adapter;

    /**
     * The countdown runnable lowers this once per second. From 5 the button shows 4, 3, 2 and 1,
     * and it is enabled on the fifth run, about five seconds after the camera is ready. This class
     * never resets it.
     */
    private int countdownSeconds = 5;  // 开始朗读的倒计时
    /**
     * Picks the tick interval, 260 ms here and 420 ms while recording. It also decides whether
     * reaching the last character only stops the ticks or ends the recording.
     */
    private boolean isPreparing = true;  // 是否处于正式录制前的预播阶段
    /**
     * Set by the completion listener of the player made in startCountdown. Once it is true,
     * restartPlayback does nothing.
     */
    private boolean voiceFinished = false;  // 语音朗读完毕了吗
    private MediaPlayer mediaPlayer;

    /**
     * -1 means no character is highlighted. onTick hands the current value to the adapter and then
     * increments it, so the first tick highlights nothing and the second highlights index 0.
     */
    private int tickCount = -1;
    private int totalTicks = 0;

    /**
     * Shared guard for finishRecording, the preview's onRecordingStopped and onCancelRecording, so
     * the stop steps run at most once. It also routes onBackPressed to the save dialog.
     */
    boolean recordFinished = false;
    /**
     * Zero until startRecording runs; onCancelRecording treats zero as "never started".
     */
    private long recordStartTime;
    /**
     * Read from the launching intent's isRecord extra. When true, the voice preview and its
     * countdown are skipped.
     */
    private boolean recordMode;


    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Detached so repeated taps do not open several tip dialogs. The tip dialog's dismiss
            // listener attaches it again.
            startButton.setOnClickListener(null);
            // 点击开始按钮时暂停语音播报和分镜
            pauseVoice();
            showTipDialog();
            trackClick("AE00095");
        }
    };

    /**
     * The default constructor binds to the looper of the thread that creates the fragment. Because
     * every runnable and message here uses this one handler, removeCallbacks on it is enough to
     * cancel pending ticks or countdown steps.
     */
    private Handler handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) { /* 10s后可以自行结束 */
                // What 0 is sent on every tick once ten seconds have passed; making the button
                // visible again has no further effect.
                finishButton.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {   //录制完毕 进入放片子环节
                showFinishingState();
            }
        }
    };

    /**
     * 模拟一种场景来提示用户开始朗读倒计时
     */
    private Runnable countdown = new Runnable() {

        @Override
        public void run() {
            // The first run, one second after startCountdown, takes 5 to 4. Runs two to four take
            // it to 1, and the fifth run enters this branch and does not repost, which ends the
            // countdown.
            if (countdownSeconds <= 1) {
                startButton.setText(R.string.video_taken_start_btn_text);
                startButton.setTextSize(18);
                startButton.setOnClickListener(startClickListener);
                startButton.setBackgroundResource(R.drawable.btn_bg_blue_small_round_selector);
                rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.VISIBLE);
                handler5.removeCallbacks(this);
            } else {
                countdownSeconds --;
                String str = "<font color='#8abff1'>开始朗读</font><font color='white'>" + countdownSeconds
                        + "秒</font>";
                startButton.setText(Html.fromHtml(str));
                rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.GONE);
                handler5.postDelayed(this, 1000);
            }
        }
    };


    /**
     * When showFinishing is true, "save" goes on to playback; otherwise it returns the path at
     * once. "Don't save" discards the recording and closes the activity without this method
     * setting a result.
     */
    private void showSaveConfirmDialog(final boolean showFinishing) {
        // getString needs the fragment attached to its activity, so the dialog is skipped when it
        // is not.
        if (isAdded()) {
            // 弹框提示用户是否保存录制的视频
            final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
            dialog.setTitleVisible(false);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setMessage(getString(R.string.video_taken_is_save_video));
            dialog.setCancelButton("不保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // onRecordDiscard has an empty body in this class.
                    onRecordDiscard();
                    activity.finish();
                    trackClick("AE00102");
                }
            });
            dialog.setOkButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (showFinishing) {
                        showFinishingState();
                    } else {
                        returnVideoPath();
                    }
                    trackClick("AE00101");
                }
            });

        }
    }

    /**
     * Builds the preview and wires its callbacks. Camera readiness starts the whole flow through
     * startCountdown, so readRecordMode must already have set recordMode.
     */
    private void initViews() {
        // 实例化自定义的surface view
        FrameLayout parent = (FrameLayout) rootView.findViewById(R.id.surfaceView);
        videoPreview = new CameraSurfaceVideoPreview(activity);
        videoPreview.setMediaCompletionsetListener(this);
        parent.addView(videoPreview);
        videoPreview.setCreateCallback(new CameraSurfaceVideoPreview.CameraCallback() {
            @Override
            public void onRecordingStopped() {
                // If finishRecording or onCancelRecording already set the flag, this does nothing;
                // otherwise it plays the role of finishRecording for a stop the preview started
                // itself.
                if (!recordFinished) {
                    recordFinished = true;
                    resetTicks();
                    adapter.notifyDataSetChanged();
                    handler5.sendEmptyMessage(2);
                }
            }

            @Override
            public void onCameraReady(boolean isReady) {
                if (isReady) {
                    startCountdown();
                } else {
                    // opType 3 tells the caller the camera could not be prepared.
                    Intent intent = new Intent();
                    intent.putExtra("opType", 3);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
        topBeginLayout = rootView.findViewById(R.id.videocapture_top_begin_layout);
        topBeginLayout.setVisibility(View.VISIBLE);
        topDownLayout = rootView.findViewById(R.id.videocapture_top_down_layout);
        topDownLayout.setVisibility(View.GONE);
        recordingTopLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout_videocapture_recording);
        playingTopLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout_videocapture_playing);
        userAttentionText = (TextView) rootView.findViewById(R.id.tv_video_taken_user_attention);
        startButton = (TextView) rootView.findViewById(R.id.btn_videocapture_start);
        // The "5" in this text matches the starting value of countdownSeconds; the countdown
        // runnable only overwrites it one second later.
        String temp = "<font color='#8abff1'>开始朗读</font><font color='white'>5秒</font>";
        startButton.setText(Html.fromHtml(temp));
        startButton.setBackgroundResource(R.drawable.btn_bg_blue_small_round_not_click_selector);

        rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.GONE);

        finishButton = (TextView) rootView.findViewById(R.id.btn_videocapture_finish);
        finishButton.setTextSize(18);
        finishButton.setOnClickListener(this);
        bottomRecordingLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout_videocapture_recording);
        bottomRecordingLayout.setVisibility(View.VISIBLE);
        bottomFinishingLayout = (RelativeLayout)rootView.findViewById(R.id.bottom_layout_videocapture_finishing);
        bottomFinishingLayout.setVisibility(View.GONE);

        backText = (TextView) rootView.findViewById(R.id.videocapture_back_tv);
        backText.setOnClickListener(this);
        cancelText = (TextView) rootView.findViewById(R.id.videocapture_cancel_tv);
        cancelText.setOnClickListener(this);
        doneButton = (TextView) rootView.findViewById(R.id.btn_videocapture_done);
        doneButton.setOnClickListener(this);
        replayText = (TextView) rootView.findViewById(R.id.tv_video_capture_repaly);
        replayText.setOnClickListener(this);
        reRecordText = (TextView) rootView.findViewById(R.id.tv_video_capture_re_record);
        reRecordText.setOnClickListener(this);

        adapter = new AutoPlayVoiceAdapter(activity);
        // 初始化控件
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videocapture_recycler);
        // Nine columns, so the script characters wrap nine to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 9, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // One tick per character, so the script length sets how long the highlighting and the
        // recording last.
        totalTicks =  adapter.getVoiceCharCount();
    }

    private void readRecordMode(){
        Intent intent = activity.getIntent();
        recordMode = intent.getBooleanExtra("isRecord", false);
    }

    /**
     *  这个方法要在调用 readRecordMode 后调用，因为里面有使用recordMode;
     */
    private void startCountdown() {
        // Record mode skips the voice preview and goes straight to the tip dialog; the button
        // still has no listener until that dialog is dismissed.
        if (recordMode) {
            startButton.setText(R.string.video_taken_start_btn_text);
            startButton.setTextSize(18);
            startButton.setBackgroundResource(R.drawable.btn_bg_blue_small_round_selector);
            showTipDialog();
        } else {
            // The player is created lazily so a player kept by pauseVoice is reused. Only a player
            // created here gets the listener that sets voiceFinished.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(activity, R.raw.video_voice);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        voiceFinished = true;
                    }
                });
            }

            mediaPlayer.start();
            isPreparing = true;
            // 先播放一段时间后再开始分镜
            handler5.postDelayed(tickRunnable, 2_800);
            handler5.postDelayed(countdown, 1000);
        }
    }

    private void finishRecording() {
        if (!recordFinished) {
            // The flag is set before toggleRecording, so a stop callback from the preview after
            // that call is skipped by onRecordingStopped.
            recordFinished = true;
            resetTicks();
            adapter.notifyDataSetChanged();
            videoPreview.toggleRecording();
            Logger.d(logTag, "-->录制完毕" + (System.currentTimeMillis() - recordStartTime) / 1000);
            // Going through handler5 means showFinishingState runs as a later message, not inside
            // this call.
            handler5.sendEmptyMessage(2);
        }
    }

    /**
     * 进入放视频界面,调用播放
     */
    private void showFinishingState() {
        // Shows the finishing controls without the replay link; onFinished shows that link once
        // playback ends.
        bottomRecordingLayout.setVisibility(View.GONE);
        bottomFinishingLayout.setVisibility(View.VISIBLE);
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        backText.setText("取消");
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_repaly).setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        recordingTopLayout.setVisibility(View.GONE);
        playingTopLayout.setVisibility(View.VISIBLE);
        // If playback cannot start, the activity closes with opType 4.
        if (!videoPreview.startPlayback()) {
            returnPreviewResult();
        }
    }

    /**
     * Example with totalTicks 30. While preparing, the run that sees 30 removes the ticks and
     * tickRunnable stops reposting because tickCount is then 31. While recording, the same run
     * schedules finishRecording one second later.
     */
    private void onTick() {
        if (tickCount == totalTicks) {
            if (isPreparing) {
                handler5.removeCallbacks(tickRunnable);
            } else{
                // 延迟1秒后结束录制
                handler5.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishRecording();
                    }
                }, 1_000);
            }
        }
        // 录制时间超过10s时，允许用户自行结束录制
        if (!isPreparing && (System.currentTimeMillis() - this.recordStartTime) / 1000 >= 10) {
            handler5.sendEmptyMessage(0);
        }
        adapter.setSelectedPosition(tickCount);
        tickCount ++;
    }

    /**
     * releaseAndReset stops the guide voice and the preview highlighting before recording. The
     * dialog cannot be cancelled, so the only way out is the countdown ending, which starts
     * recording.
     */
    private void showReadyDialog() {
        releaseAndReset();
        countdownDialog = new CountDownDialog(activity);
        countdownDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                countdownDialog.startCountDown();
            }
        });
        countdownDialog.setListener(new CountDownDialog.OnCountDownFinishListener() {
            @Override
            public void onFinished() {
                countdownDialog.dismiss();
                // 当倒计时结束的时候就立即开始
                startRecording();
            }
        });
        countdownDialog.setCancelable(false);
        countdownDialog.show();
    }

    /**
     * Confirming moves on to showReadyDialog. Cancelling either restores the start button in
     * record mode or resumes the voice preview.
     */
    private void showTipDialog() {
        final VideoRecordDialog dialog = new VideoRecordDialog(activity);
        dialog.setOnPromptListener(new VideoRecordDialog.Callback() {
            @Override
            public void onPrompt() {
                dialog.dismiss();
                showReadyDialog();
            }
        });
        // Fires after the dismiss in onPrompt and also after a cancel, so the start button's
        // listener comes back in both cases.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startButton.setOnClickListener(startClickListener);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (recordMode) {
                    rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.VISIBLE);
                    startButton.setText(R.string.video_taken_start_btn_text);
                    startButton.setTextSize(18);
                    startButton.setEnabled(true);
                    startButton.setOnClickListener(startClickListener);
                } else {
                    restartPlayback();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Example: 9500 ms of recording gives 9, which is at least 8, so the recording is stopped and
     * the save dialog opens. 7900 ms gives 7, so the recording is discarded and the activity
     * closes.
     */
    private void onCancelRecording() {
        final long endTime = System.currentTimeMillis();
        final long times = endTime - this.recordStartTime;
        Logger.d(logTag, "-->end Time:" + endTime + "， B-E=" + times / 1000);
        // Without the zero check, an unstarted recording would count the whole epoch time as
        // elapsed and pass the 8-second test.
        if (times / 1000 >= 8 && recordStartTime != 0) {
            // 录制时间已达到8秒为有效录制，则结束录制并标志已录制完毕
            recordFinished = true;
            videoPreview.toggleRecording();
            resetTicks();
            adapter.notifyDataSetChanged();
            showSaveConfirmDialog(true);
        } else {
            onRecordDiscard();
            this.activity.finish();
        }
    }

    /**
     * Nulling the field means later calls do nothing and lazy creation builds a fresh player.
     */
    void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    void releaseAndReset() {
        releasePlayer();
        resetTicks();
    }

    /**
     * The player is only paused, not released, so restartPlayback can resume it from the same
     * position.
     */
    void pauseVoice() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        handler5.removeCallbacks(tickRunnable);
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            onTick();
            // While preparing, example with totalTicks 30: runs every 260 ms for 32 runs in all,
            // about 8 s, then stops.
            if (isPreparing) {
                // Stops reposting once onTick has passed the last character.
                if (tickCount <= totalTicks) {
                    handler5.postDelayed(this, 260);
                }
            } else {
                // While recording it always reposts; only resetTicks, pauseVoice or onStop removes
                // it.
                handler5.postDelayed(this, 420);
            }
        }
    };

    /**
     * After recording ends, back asks whether to save and then return the path. Before that it
     * follows the cancel rules in onCancelRecording.
     */
    @Override
    public void onBackPressed() {
        if (recordFinished) {
            showSaveConfirmDialog(false);
        } else {
            onCancelRecording();
        }
    }


    /**
     * tickCount is not reset, so highlighting continues where pauseVoice stopped it. If it is
     * already past totalTicks, one tick runs and nothing is reposted.
     */
    void restartPlayback() {
        if (!voiceFinished) {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(activity, R.raw.video_voice);
            }
            mediaPlayer.start();
            isPreparing = true;
            handler5.post(tickRunnable);
        }
    }

    /**
     *  返回视频 地址
     */
    void returnVideoPath() {
        // Detaching the listener keeps a second tap from setting the result again.
        doneButton.setOnClickListener(null);
        final String path = videoPreview.getVideoPath();
        Intent intent = new Intent();
        intent.putExtra("opType", 1);   /*--1--为录制 */
        intent.putExtra("videoPath", path);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 返回重新录制
     */
    void returnReRecord() {
        Intent intent = new Intent();
        intent.putExtra("opType", 2);   /*--1--为录制、2为重新录制*/

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    void returnPreviewResult() {
        Intent intent = new Intent();
        intent.putExtra("opType", 4);   /*--1--为录制 、、--4为播放失败*/

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onFinished() {
        // Called when preview playback completes. It swaps in the replay and back controls and
        // hides both the recording and playing top bars.
        this.videoPreview.stopPlayback();
        bottomFinishingLayout.setVisibility(View.VISIBLE);
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_repaly).setVisibility(View.VISIBLE);
        bottomFinishingLayout.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.base_back);
        topBeginLayout.setVisibility(View.GONE);
        topDownLayout.setVisibility(View.VISIBLE);
        recordingTopLayout.setVisibility(View.GONE);
        playingTopLayout.setVisibility(View.GONE);
    }

    void startRecording() {
        // isPreparing must be false before the first tick so onTick ends the recording at the last
        // character. The first tick is posted with no delay. Example with totalTicks 30: tickCount
        // reaches 30 on run 32, 31 × 420 = 13020 ms in, and recording stops about one second
        // later, near 14 s.
        this.isPreparing = false;
        resetTicks();
        releasePlayer();
        // This start time feeds both the 10-second finish-button rule and the 8-second rule in
        // onCancelRecording.
        this.recordStartTime = System.currentTimeMillis();
        Logger.d(logTag, "-->begin Time:" + this.recordStartTime);
        userAttentionText.setText(R.string.video_taken_user_attention_ing);
        videoPreview.toggleRecording();
        startButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.GONE);
        rootView.findViewById(R.id.videocapture_click_tip_tv).setVisibility(View.GONE);
        handler5.post(tickRunnable);
    }

    /**
     * Clears the highlight and cancels pending ticks. It does not touch the one-second finish post
     * made by onTick.
     */
    void resetTicks() {
        tickCount = -1;
        adapter.setSelectedPosition(tickCount);
        handler5.removeCallbacks(tickRunnable);
    }

    void onRecordDiscard() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_videocapture_finish:
                // Disabled so a second tap cannot call finishRecording again while the stop is
                // handled.
                finishButton.setEnabled(false);
                finishRecording();
                trackClick("AE00096");
                break;
            case R.id.videocapture_back_tv: //弹出对话框
                showSaveConfirmDialog(false);
                trackClick("AE00094");
                break;
            case R.id.videocapture_cancel_tv: //取消录制，录制不足8秒则不保存
                onCancelRecording();
                trackClick("AE00097");
                break;
            case R.id.btn_videocapture_done:
                returnVideoPath();
                trackClick("AE00098");
                break;
            // Shows the same layout as showFinishingState but also switches the top layouts back.
            // It calls the preview's restartPlayback, and closes with opType 4 when that fails.
            case R.id.tv_video_capture_repaly:  // 重播
                topBeginLayout.setVisibility(View.VISIBLE);
                topDownLayout.setVisibility(View.GONE);
                bottomRecordingLayout.setVisibility(View.GONE);
                bottomFinishingLayout.setVisibility(View.VISIBLE);
                bottomFinishingLayout.findViewById(R.id.tv_video_capture_finish_user_tips).setVisibility(View.VISIBLE);
                backText.setVisibility(View.VISIBLE);
                backText.setText("取消");
                bottomFinishingLayout.findViewById(R.id.tv_video_capture_repaly).setVisibility(View.GONE);
                cancelText.setVisibility(View.GONE);
                recordingTopLayout.setVisibility(View.GONE);
                playingTopLayout.setVisibility(View.VISIBLE);
                if(!videoPreview.restartPlayback()){
                    returnPreviewResult();
                }
                trackClick("AE00099");
                break;
            case R.id.tv_video_capture_re_record:   // 重新录制
                returnReRecord();
                trackClick("AE00100");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept. On a second call it is removed from its old parent and
        // returned, so views and state are not rebuilt.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_video_capture, null);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Must come before initViews, because the camera-ready callback set up there reads
            // recordMode through startCountdown.
            readRecordMode();
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (countdownDialog != null) {
            countdownDialog.stopCountDown();
            countdownDialog.dismiss();
        }
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Leaving the screen stops the voice, ticks, countdown and playback and then closes the
     * activity, so capture is never resumed after onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 界面不可见时停止播放并退出当前界面
        releasePlayer();
        handler5.removeCallbacks(tickRunnable);
        if (countdownDialog != null) {
            countdownDialog.stopCountDown();
            countdownDialog.dismiss();
        }
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }
        activity.finish();
    }
}
