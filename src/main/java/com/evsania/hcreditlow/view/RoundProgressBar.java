/*
 * A custom View whose onDraw paints, in order, a black disc filling the width, a black ring,
 * optional white centred text, and a red arc or sector whose sweep is progress / max of a full
 * circle. Both x and y use the width's centre. animateProgress drives setProgress from 0 up to max
 * over animationDuration. setProgress clamps the value and calls postInvalidate, so the drawing
 * follows the stored progress.
 */
package com.evsania.hcreditlow.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evsania.hcreditlow.R;

/**
 * Draws a black disc, a ring, centred text and a red progress arc or sector. The text attribute
 * needs to be set when text is visible, since onDraw then measures and draws it.
 */
public class RoundProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint paint;

    /**
     * Static, so the 3000 ms duration is shared by every instance.
     */
    private static long  animationDuration=3000;

    /**
     *   添加一个动画
     */
    private ValueAnimator progressAnimator;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private float progress;

    /**
     * 文字的颜色
     */
    private int primaryColor;

    /**
     * 圆形颜色
     */
    private int secondaryColor;

    /**
     * 圆环的颜色
     */
    private int progressColor;

    /**
     * 中间进度百分比的字符串的字体大小,sp
     */
    private int textSize = 14;
    /**
     *
     * 最外层,红圈距离边界距离,单位 dp
     */
    private int padding = 4;
    /**
     * 中间显示的文字
     */
    private String text;

    /**
     * 是否应该在圆环中显示进度
     */
    private boolean text_visibility;

    /**
     * 进度样式,0为圆弧,1为实心扇形
     */
    private int  progressStyle;


    /**
     * 环距离边界距离 dp
     */
    private int ringInset =2;

    /**
     *    环宽度   dp
     */
    private int ringStrokeWidth =1;



    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute indices are positions in R.styleable.RoundProgressBar. Unset attributes fall
     * back to max 100, visible text and arc style 0.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        //获取自定义属性和默认值
        primaryColor =typedArray.getColor(0, Color.RED);
        secondaryColor =typedArray.getColor(1, Color.WHITE);
        progressColor = typedArray.getColor(2, Color.GREEN);

        text=typedArray.getString(3);

        max = typedArray.getInteger(4, 100);
        text_visibility=typedArray.getBoolean(5,true);
        progressStyle=typedArray.getInt(6,0);
        typedArray.recycle();
    }
    // 分辨率转换 (PX-DP),用于必须dp,sp 但是就只能使用px的地方
    private int dpToPx(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics());
    }
    private int spToPx(int spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, Resources.getSystem().getDisplayMetrics());
    }

    public void animateProgress(){
        // Each call builds a new animator and replaces the stored reference, and stopAnimation
        // cancels only that stored one.
        progressAnimator=ValueAnimator.ofInt(0,max);
        progressAnimator.setDuration(animationDuration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, which widen to float for setProgress.
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        progressAnimator.start();
    }

    public void stopAnimation(){
        if(progressAnimator!=null){
            progressAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Radius before the inset. Example: width 200 px and 4 dp at density 2 (8 px) give 96.
        int centre = (getWidth() - dpToPx(padding)) / 2;

        // 第一步,设置外层圆

        // 中心点,宽/2
        int center=getWidth()/2;
        // The disc's radius equals the centre coordinate, so it fills the full width.
        paint.setColor(getResources().getColor(R.color.black));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(center,center,center, paint);


        // 第二步 ,画圆环

        paint.setColor(getResources().getColor(R.color.black));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(ringStrokeWidth) );
        canvas.drawCircle(center, center, center-dpToPx(ringInset), paint); //画出圆环



        // 第三步 ,设置文字处
        
        if (text_visibility) {
        String percent = text;
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(spToPx(textSize));
        paint.setStrokeWidth(0);
        paint.setTypeface(Typeface.DEFAULT);// 设置字体
        float textWidth = paint.measureText(percent);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        Paint.FontMetricsInt metrics=paint.getFontMetricsInt();
        // Centres the font box vertically: (height - (bottom - top)) / 2 - top. Example: height
        // 200, top -30 and bottom 8 give 81 + 30 = 111.
        int baseline=(getMeasuredHeight()-metrics.bottom+metrics.top)/2-metrics.top;
        canvas.drawText(percent, center - textWidth / 2, baseline, paint); //画出中间文字
        }


        paint.setStrokeWidth(dpToPx(3) );
        paint.setColor(getResources().getColor(R.color.red_progress_color));
        paint.setStyle(Paint.Style.FILL);
        // Example: at density 2, an inset of 2 dp (4 px) plus a stroke of 1 dp (2 px) gives 6.
        float left=dpToPx(ringInset)+dpToPx(ringStrokeWidth)*1;
        
        // Example: centre 100, centre radius 96 and left 6 give an oval from 10 to 190 on both
        // axes.
        RectF oval = new RectF(center - centre + left, center - centre + left, center + centre - left, centre + center - left);

        // The sweep starts at 0 degrees, the 3 o'clock position, and runs clockwise. Example:
        // progress 25 of max 100 sweeps 90 degrees. A style other than 0 or 1 draws no progress.
        switch (progressStyle) {

            case 0:
                paint.setStyle(Paint.Style.STROKE);
                //根据进度画圆弧
                canvas.drawArc(oval, 0, 360 * progress / max, false, paint);
                break;

            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The sector is skipped at zero progress.
                if (progress != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
        }

    }

    public synchronized int getMax() {
        return max;
    }


    /**
     * 设置进度的最大值
     */
    public synchronized void setMax(int max) {
        // Rejects negative values but does not clamp the current progress or redraw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }


    public synchronized float getProgress() {
        return progress;
    }


    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     */
    public synchronized void setProgress(float progress) {
        // Negative values throw. Values above max are cut to max. Example: 150 with max 100 stores
        // 100. postInvalidate lets this run off the UI thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }
}
