/*
 * Draws a gauge for one amount. It has a grey 240-degree track starting at 150 degrees, a thinner
 * grey arc inside it, and a blue part of the track sized by extractiveValue over maxValue with a
 * white thumb at its end. It also draws 51 tick points that turn blue up to the current angle, a
 * small pointer, and the amount text with a caption. onMeasure computes the centre, radius and arc
 * rectangles that onDraw reads. setExtractiveValue jumps straight to a value, while
 * setExtractiveValueWithAnim counts up from minValue and redraws on every frame.
 */
package com.evsania.hcreditlow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.platform.util.TextUtils2;

public class LimitProgressView extends View {

    //半径
    private int radius;
    /**
     * Largest of the four paddings, applied to every side in onMeasure.
     */
    private int padding;
    private int minValue;
    private int maxValue;
    /**
     * Value currently drawn; the animator overwrites it on each frame.
     */
    private int extractiveValue;
    private int targetValue;
    /**
     * Thumb diameter and track stroke width, both in pixels from initDrawing.
     */
    private int thumbSize;
    private int strokeWidth;

    /**
     * Text sizes are in sp and converted to pixels on each draw.
     */
    private  int textSize;
    private int descTextSize;
    private boolean showThumb;
    //动画时长
    private long animaDelay;

    //圆弧顶点位置
    private  float arcTop;
    /**
     * Extra inset of the inner arc beyond the outer arc's rectangle, in pixels.
     */
    private float innerArcTop;
    private float centerX;
    private float centerY;
    /**
     * Canvas degrees, clockwise from three o'clock. The sweep ends at 390, which is 30 degrees, so
     * the 120-degree gap is centred at the bottom and the middle of the sweep, 270, points
     * straight up.
     */
    private float startAngle;
    private float sweepAngle;

    /**
     * Shared by the track, thumb, ticks, pointer and text. Each section sets only the style, width
     * and colour it needs, so reordering sections changes what later ones inherit.
     */
    private Paint paint;
    private Paint outerPaint;

    private RectF arcRect;
    private RectF innerArcRect;

    private Path arrowPath;

    public LimitProgressView(Context context) {
        this(context,null);
    }

    public LimitProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showThumb = true;
        textSize = 22;
        descTextSize = 14;
        startAngle = 150f;
        sweepAngle = 240f;
        minValue = 0;
        maxValue = 5000;
        targetValue = extractiveValue;
        animaDelay = 1000;
        initDrawing();
    }

    private float valueToSweepAngle(float progress){
        // Maps a value to degrees as its share of maxValue, counted from zero. With 240 degrees
        // and a maximum of 5000, a value of 2500 gives 120, the top of the gauge.
        return sweepAngle*progress*1.0f/maxValue;
    }

    private int dpToPx(int dp) {
        // Uses the system display metrics and truncates: 7 dp at density 2.75 is 19.25, so 19
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, Resources.getSystem().getDisplayMetrics());
    }


    private void initDrawing() {
        thumbSize = dpToPx(6);
        strokeWidth = dpToPx(7);
        paint = new Paint();
        paint.setAntiAlias(true);

        arcRect = new RectF();
        innerArcRect = new RectF();
        arrowPath = new Path();

        outerPaint = new Paint();

    }

    /**
     * Turns a Canvas angle into a point on a circle of the given radius around the centre. Every
     * branch works out to (centerX + r·cos θ, centerY + r·sin θ). Angles above 360 fall into the
     * last branch and still land correctly: 390 uses -30 degrees and gives x = centerX + 0.87r, y
     * = centerY + 0.5r.
     */
    private float[] computeArcPoint(float radius,float progress) {
        float[] result = new float[2];
        double radian = Math.toRadians(progress);
        if(progress < 90) {
            result[0] = (float) (centerX + radius * Math.cos(radian));
            result[1] = (float) (centerY + radius * Math.sin(radian));
        }else if(progress == 90) {
            result[0] = centerX;
            result[1] = centerY + radius;
        }else if(progress > 90 && progress < 180) {
            radian = Math.toRadians(180-progress);
            result[0] = (float) (centerX - radius * Math.cos(radian));
            result[1] = (float) (centerY + radius * Math.sin(radian));
        }else if(progress == 180) {
            result[0] = centerX - radius;
            result[1] = centerY;
        }else if(progress > 180 && progress < 270) {
            radian = Math.toRadians(progress-180);
            result[0] = (float) (centerX - radius * Math.cos(radian));
            result[1] = (float) (centerY - radius * Math.sin(radian));
        }else if(progress == 270) {
            result[0] = centerX;
            result[1] = centerY - radius;
        }else {
            radian = Math.toRadians(360-progress);
            result[0] = (float) (centerX + radius * Math.cos(radian));
            result[1] = (float) (centerY - radius * Math.sin(radian));
        }
        return result;
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,Resources.getSystem().getDisplayMetrics());
    }

    public float getExtractiveValue() {
        return extractiveValue;
    }

    public float getmMin() {
        return minValue;
    }

    public float getmMax() {
        return maxValue;
    }

    public int getTextSize() {
        return textSize;
    }

    public long getmAnimaDelay() {
        return animaDelay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.limit_progress_gray));
        // The full grey track is drawn first so the blue progress arc covers it.
        canvas.drawArc(arcRect,
                startAngle, sweepAngle,
                false, paint);

        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(5f);
        outerPaint.setColor(getResources().getColor(R.color.limit_progress_gray));
        canvas.drawArc(innerArcRect,
                startAngle,sweepAngle,
                false,outerPaint);

        if (showThumb){
            paint.setColor(getResources().getColor(R.color.limit_progress_blue));
            canvas.drawArc(arcRect,
                    startAngle, valueToSweepAngle(extractiveValue),
                    false, paint);
            // arcRect is inset by half the thumb from the padded square, so radius minus half the
            // thumb is the radius of the stroke's centre line. The thumb therefore sits in the
            // middle of the track.
            float[] point = computeArcPoint(radius-thumbSize/2f,startAngle+valueToSweepAngle(extractiveValue));
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point[0],point[1],thumbSize/2f-3,paint);
        }


        //绘制计量点
        paint.setStrokeWidth(6f);
        // 240 / 50 gives ticks 4.8 degrees apart: one at the top plus 25 on each side, with the
        // outermost landing on the arc ends.
        float step = sweepAngle/(25*2);
        float curAngle = valueToSweepAngle(extractiveValue);
        // tmpAngle is the progress angle of the tick being drawn. The top tick sits at half the
        // sweep, and a tick turns blue once curAngle reaches it. At 2500 of 5000, the top tick and
        // the 25 ticks to its left are blue.
        float tmpAngle = sweepAngle/2;
        paint.setShader(null);
        paint.setColor(curAngle >= tmpAngle? getResources().getColor(R.color.limit_progress_blue):getResources().getColor(R.color.limit_progress_gray));
        canvas.save();
        // Each tick is drawn at the top point after rotating the canvas about the centre. Save and
        // restore keep these rotations out of the later drawing.
        canvas.drawPoint(centerX, padding + arcTop, paint);
        for (int i = 0;i<25;i++) {
            // Negative rotation walks anticlockwise toward the arc start, so tmpAngle falls by one
            // step each time until it reaches 0.
            canvas.rotate(-step, centerX, centerY);
            tmpAngle -= step;
            paint.setColor(curAngle >= tmpAngle? getResources().getColor(R.color.limit_progress_blue):getResources().getColor(R.color.limit_progress_gray));
            canvas.drawPoint(centerX,padding+arcTop,paint);
        }
        canvas.restore();
        canvas.save();
        tmpAngle = sweepAngle/2;
        // The second half walks clockwise from the top, and tmpAngle rises to 240.
        for (int i = 0;i<25;i++){
            canvas.rotate(step,centerX,centerY);
            tmpAngle += step;
            paint.setColor(curAngle >= tmpAngle? getResources().getColor(R.color.limit_progress_blue):getResources().getColor(R.color.limit_progress_gray));
            canvas.drawPoint(centerX,padding+arcTop,paint);
        }
        canvas.restore();

        //绘制三角和圆形
        canvas.save();
        // Turns the pointer, which is drawn at the top, onto the current angle: -120 degrees at
        // value 0, 0 at half, +120 at the maximum.
        canvas.rotate(curAngle-sweepAngle/2,centerX,centerY);
        paint.setColor(getResources().getColor(R.color.limit_progress_blue));
        paint.setStyle(Paint.Style.FILL);
        arrowPath.reset();
        // The triangle's apex is 2 dp above the tick row, and its base is 5 dp lower and 4 dp
        // wide. A 2 dp circle outline is drawn around the same point.
        arrowPath.moveTo(centerX,padding+arcTop-dpToPx(2));
        arrowPath.rLineTo(-dpToPx(2),dpToPx(5));
        arrowPath.rLineTo(dpToPx(4),0);
        arrowPath.close();
        canvas.drawPath(arrowPath,paint);
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX,padding + arcTop-1,dpToPx(2),paint);
        canvas.restore();


        //绘制文本
        paint.setStyle(Paint.Style.FILL);
        // The colour is still the pointer's blue, so the amount is drawn in blue 20 dp below the
        // centre. The caption switches to grey and sits 10 dp above the centre.
        paint.setTextSize(spToPx(textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(TextUtils2.formatYuan(extractiveValue),centerX,centerY+dpToPx(20),paint);
        paint.setColor(getResources().getColor(R.color.gray_general_title));
        paint.setTextSize(spToPx(descTextSize));
        canvas.drawText(getResources().getString(R.string.enhance_withdrawal_amount),centerX,centerY-dpToPx(10),paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uniform padding taken from the largest side keeps the arc square and centred.
        padding = Math.max(
                Math.max(getPaddingLeft(),getPaddingTop()),
                Math.max(getPaddingRight(),getPaddingBottom())
        );
        setPadding(padding,padding,padding,padding);

        // Example at 220 dp, density 2, no padding: width 440, radius 220, thumb 12, stroke 14,
        // arcTop 6 + 16 = 22, innerArcTop 22 + 14 + 8 = 44. arcRect spans 6 to 434, innerArcRect
        // spans 50 to 390, the centre is (220, 220) and the height is 340.
        arcTop = padding+(thumbSize/2f)+dpToPx(8);
        innerArcTop = arcTop+strokeWidth+dpToPx(4);

        // resolveSize keeps 220 dp unless the spec is exact or sets a smaller at-most limit.
        int width = resolveSize(dpToPx(220),widthMeasureSpec);
        radius = (width - padding*2) / 2;

        //高度变小
        setMeasuredDimension(width,width-dpToPx(50));

        //以视图宽高中心为圆心
        centerX = getMeasuredWidth() / 2f;
        // centerY equals centerX so the circle stays round. The height, 50 dp less than the width,
        // trims space below the arc ends, which lie half a radius below the centre.
        centerY = centerX;
        arcRect.set(padding+thumbSize/2f,padding+thumbSize/2f, getMeasuredWidth()-padding-thumbSize/2f, getMeasuredWidth()-padding-thumbSize/2f);
        innerArcRect.set(padding+thumbSize/2f+innerArcTop,padding+thumbSize/2f+innerArcTop,getMeasuredWidth()-padding-thumbSize/2f-innerArcTop,getMeasuredWidth()-padding-thumbSize/2f-innerArcTop);

    }

    public void setExtractiveValue(int value) {
        // Unchanged values and values outside minValue to maxValue are ignored, and a valid one is
        // drawn at once. postInvalidate allows the call from any thread.
        if(this.extractiveValue != value ) {
            if(value < minValue) {
                return;
            }
            if(value > maxValue) {
                return;
            }
            targetValue = value;
            extractiveValue = value;
            postInvalidate();
        }
    }

    public void setExtractiveValueWithAnim(int value) {
        if(value < minValue) {
            return;
        }
        if(value > maxValue) {
            return;
        }
        if (!showThumb)
            return;

        targetValue = value;
        // Always counts up from minValue, not from the value shown, over animaDelay milliseconds.
        // Each frame stores the integer and requests a redraw.
        ValueAnimator animator = ValueAnimator.ofInt(minValue,targetValue);
        animator.setDuration(animaDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                extractiveValue = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setmAnimaDelay(long delay) {
        this.animaDelay = delay;
    }

    /**
     * New limits apply from the next redraw; the value already shown is not checked against them.
     */
    public void setmMax(int max) {
        this.maxValue = max;
    }

    public void setmMin(int min) {
        this.minValue = min;
    }
}
