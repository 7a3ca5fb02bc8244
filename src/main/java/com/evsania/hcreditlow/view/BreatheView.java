/*
 * Draws a circular outline whose stroke width pulses between a minimum and a maximum, giving a
 * breathing effect. Two runnables on one Handler take turns: one raises borderSize a step each
 * tick until it would pass maxBorderSize and then hands over to the other. The other lowers it
 * until it would drop below minBorderSize, and the cycle repeats. Each step redraws the view,
 * start begins the cycle and stop removes all pending callbacks.
 */
package com.evsania.hcreditlow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evsania.hcreditlow.utils.DensityUtils;

public class BreatheView extends View {
	private Context context;
	private Paint paint;
	private Handler handler;
	private float density;
	/**
	 * Current stroke width in pixels, changed by one each tick.
	 */
	private int borderSize = 10;
	private int minBorderSize = borderSize;
	private int maxBorderSize = 20;
	private int countdownTime = 50;
	private boolean growing = true;
	
	public BreatheView(Context context) {
		this(context, null);
		init(context);
	}
	
	public BreatheView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}
	public BreatheView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/*** 启动呼吸效果**/
	public void start() {
		if (handler == null) {
			handler = new Handler();
		}
		handler.post(growRunnable);
	}

	/**初始化数据**/
	void init(Context context){
		this.context = context;
		density = DensityUtils.getDensity((Activity)context);
		if (density <= 2) {
			borderSize = 8;
			minBorderSize = 8;
			maxBorderSize = 12;
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	/*** 停止呼吸效果**/
	public void stop(){
		// Passing null removes every pending runnable, and clearing the handler lets a later start
		// create a fresh one.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is centred at half the width on both axes, so the view is drawn as if square.
		// With width 200, density 3 and borderSize 15, the radius is 100 + 15 - 30 = 85.
		int radius = getWidth() / 2;
		paint.setColor(Color.parseColor("#BCEEFF"));
		paint.setStrokeWidth(borderSize);
		if (growing) {
			if (density <= 2) {
				canvas.drawCircle(radius, radius, radius + borderSize-20, paint);
			}else{
				canvas.drawCircle(radius, radius, radius + borderSize-30, paint);
			}
		}else{
			if (density <= 2) {
				canvas.drawCircle(radius, radius, radius + borderSize-20, paint);
			}else{
				canvas.drawCircle(radius, radius, radius + borderSize-30, paint);
			}
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * With the default range and 50 ms interval, growing from 10 to 20 takes ten ticks, about half
	 * a second. The step that would reach 21 is undone, and the shrink runnable is scheduled
	 * instead.
	 */
	private Runnable growRunnable = new Runnable() {
		@Override
		public void run() {
			borderSize++;
			if (borderSize > maxBorderSize) {
				borderSize--;
				handler.removeCallbacks(growRunnable);
				handler.postDelayed(shrinkRunnable, countdownTime);
			}else{
				growing = true;
				postInvalidate();
				handler.postDelayed(growRunnable, countdownTime);
			}
		}
	};

	/**
	 * Mirrors the grow step: the step that would drop below the minimum is undone and growing is
	 * scheduled again.
	 */
	private Runnable shrinkRunnable = new Runnable() {
		public void run() {
			borderSize--;
			if (borderSize < minBorderSize) {
				borderSize++;
				handler.removeCallbacks(shrinkRunnable);
				handler.postDelayed(growRunnable, countdownTime);
			}else{
				growing = false;
				postInvalidate();
				handler.postDelayed(shrinkRunnable, countdownTime);
			}
		}
	};
	
	/*** 设置边框大小**/
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}

	/*** 设置呼吸的时间间隔**/
	public void setCountdownTime(int countdownTime) {
		this.countdownTime = countdownTime;
	}

	/*** 设置呼吸的深浅*/
	public void setSize(int size, int minSize, int maxSize) {
		setBorderSize(size);
		this.minBorderSize = minSize;
		this.maxBorderSize = maxSize;
	}
}
