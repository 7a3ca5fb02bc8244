/*
 * Draws a circular progress ring: a full circle in the track color, and a gradient arc whose sweep
 * in degrees is the progress field. A Handler drives every animation by reposting runnables.
 * progressTicker adds one degree every 21 ms, while animateForward, animateReverse and
 * animateComplete fill the rest of the ring in fixed step counts and then report through
 * ActionCallback. Each change calls postInvalidate, and onDraw reads progress back. release clears
 * the handler so no queued step runs afterwards.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    // 进度条宽度
    private int strokeWidth = 15;
    // 外圈颜色
    private int trackColor = Color.parseColor("#F0F0F0");
    // 自定义进度条效果
    private int[] progressColors;
    private long duration;
    /**
     * Sweep angle in degrees. startProgress resets it to 0 once it reaches 360, and the ticker and
     * the forward and reverse fills can carry it past 360.
     */
    private float progress;
    private int viewHeight;
    private int viewWidth;
    private Paint paint;
    /**
     * Every runnable is posted here. setHandler can replace it, and release sets it to null, so no
     * animation method may be called after release.
     */
    private Handler handler;

    private ActionCallback actionCallback;

    private Runnable animateTask;

    /**
     * All three constructors set the same defaults: three gradient colors, progress 0, and a
     * Handler on the constructing thread's Looper.
     */
    public CircleView(Context context) {
        super(context);
        this.paint = new Paint();
        this.progressColors = (new int[] {Color.parseColor("#e6ffe5"), Color.parseColor("#9ddb7f"), Color.parseColor("#54b618")});
        this.duration = 10 * 1000;
        this.progress = 0;
        initHandler();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.progressColors = (new int[] {Color.parseColor("#e6ffe5"), Color.parseColor("#9ddb7f"), Color.parseColor("#54b618")});
        this.duration = 10 * 1000;
        this.progress = 0;
        initHandler();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.progressColors = (new int[] {Color.parseColor("#e6ffe5"), Color.parseColor("#9ddb7f"), Color.parseColor("#54b618")});
        this.duration = 10 * 1000;
        this.progress = 0;
        initHandler();
    }

    /**
     * 计算View固定宽高（大小为400px）
     */
    private int measureSize(int origin) {
        // EXACTLY uses the given size, AT_MOST caps 400 at the limit, and UNSPECIFIED gets 400. An
        // AT_MOST of 300 gives 300; one of 600 gives 400.
        int result = 400;
        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);
        if (specMode == MeasureSpec.EXACTLY) {//确定的值
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {//wrap_content
            result = Math.min(result, specSize);
        }
        return result;
    }

    private void initHandler() {
        this.handler = new Handler();
    }

    private void updateSize() {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }

    private void resetPaint() {
        this.paint.reset();
        this.paint.setAntiAlias(true);
    }

    public void startProgress() {
        // A full ring restarts from zero; otherwise ticking resumes from the current angle.
        if (progress >= 360) {
            progress = 0;
        }
        // Removing any pending tick first keeps a second call from running two tickers at double
        // speed.
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
    }

    public void stopProgress() {
        handler.removeCallbacks(progressTicker);
    }

    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // One degree every 21 ms. From 0 the ticker stops once progress reaches 361, after
            // about 7.6 s.
            progress += 1;

            postInvalidate();

            if (progress > 360) {
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 21);
            }
        }
    };

    /**
     * 前进 -> 完成回调
     */
    public void animateForward() {
        stopProgress();
        // step is fixed at call time as a 25th of the remaining arc. From 110 the step is 10, so
        // the 26th step reaches 370, passes 360 and stops.
        final float step = (360 - progress) / 25;
        handler.removeCallbacks(animateTask);
        handler.post(animateTask = new Runnable() {
            @Override
            public void run() {
                progress += step;

                postInvalidate();

                // step <= 0 ends at once when progress is already 360 or more; otherwise a zero
                // step would repost forever.
                if (progress > 360 || step <= 0) {
                    handler.removeCallbacks(this);
                    if (actionCallback != null) {
                        // The done task runs 500 ms later and checks actionCallback again at that
                        // point.
                        handler.postDelayed(forwardDoneTask, 500);
                    }
                } else {
                    handler.postDelayed(this, 25);
                }
            }
        });
    }

    /**
     * 补满进度 -> onReverseComplete回调
     */
    public void animateReverse() {
        stopProgress();
        // Same fill as animateForward; only the final task differs, ending in onReverseComplete.
        final float step = (360 - progress) / 25;
        handler.removeCallbacks(animateTask);
        handler.post(animateTask = new Runnable() {
            @Override
            public void run() {
                progress += step;

                postInvalidate();

                if (progress > 360 || step <= 0) {
                    handler.removeCallbacks(this);
                    if (actionCallback != null) {
                        handler.postDelayed(reverseDoneTask, 500);
                    }
                } else {
                    handler.postDelayed(this, 25);
                }
            }
        });
    }

    public void animateComplete() {
        stopProgress();
        // Uses 20 steps 20 ms apart and stops at >= 360, calling onFullProgress without delay.
        // From 110 the step is 12.5, so the 20th step lands on 360.
        final float step = (360 - progress) / 20;
        handler.removeCallbacks(animateTask);
        handler.post(animateTask = new Runnable() {
            @Override
            public void run() {
                progress += step;

                postInvalidate();

                if (progress >= 360) {
                    handler.removeCallbacks(this);
                    if (actionCallback != null) {
                        actionCallback.onFullProgress();
                    }
                } else {
                    handler.postDelayed(this, 20);
                }
            }
        });
    }

    private Runnable forwardDoneTask = new Runnable() {
        @Override
        public void run() {
            if (actionCallback != null) {
                actionCallback.onForwardComplete();
            }
        }
    };

    private Runnable reverseDoneTask = new Runnable() {
        @Override
        public void run() {
            if (actionCallback != null) {
                actionCallback.onReverseComplete();
            }
        }
    };

    /**
     * Drops every queued runnable and message, then the handler itself.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public float getProgress() {
        return progress;
    }

    @Override protected void onDraw(Canvas canvas) {
        updateSize();

        resetPaint();

        // 圆弧向内缩进的距离
        int maxWidth = Math.min(viewWidth, viewHeight) / 2;
        // Inset is half of 15% of the radius on each side. A 400x400 view gives radius 200 and
        // middlePointRadius 30, so the arc box runs from 15 to 385.
        float middlePointRadius = maxWidth * 0.15f;


        //draw progress's bg
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(trackColor);
        this.paint.setAntiAlias(true);
        // diff and diff2 center a square box in a non-square view. A 500x400 view gives diff 50,
        // so the box spans x 65 to 435 and y 15 to 385.
        int diff = 0;
        if (viewWidth > viewHeight) {
            diff = Math.abs((viewWidth - viewHeight) / 2);
        }
        int diff2 = 0;
        if (viewHeight > viewWidth) {
            diff2 = Math.abs((viewHeight - viewWidth) / 2);
        }
        RectF gapBg = new RectF(0 + middlePointRadius / 2 + diff,
                middlePointRadius / 2 + diff2,
                viewWidth - diff - middlePointRadius / 2,
                viewHeight - diff2 - middlePointRadius / 2);
        canvas.drawArc(gapBg, 0, 360, false, this.paint);
        //draw progress
        resetPaint();
        // Rotating 90° clockwise about the center starts the arc at the bottom instead of the
        // right, and the gradient turns with it.
        canvas.rotate(90, viewWidth / 2, viewHeight / 2);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        // A single color draws a plain arc, since SweepGradient needs at least two colors.
        if (progressColors.length > 1) {
            SweepGradient sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2, progressColors, null);
            this.paint.setShader(sweepGradient);
        } else {
            this.paint.setColor(progressColors[0]);
        }
        canvas.drawArc(gapBg, 0, progress, false, this.paint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * 进度完成回调接口
     */
    public interface ActionCallback {
        public void onForwardComplete();

        public void onReverseComplete();

        public void onFullProgress();
    }

    /**
     * Runnables already posted on the old handler stay queued there.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
