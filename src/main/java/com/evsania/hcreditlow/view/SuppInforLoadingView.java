/*
 * A loading view that inflates a layout with a point image and strokes an arc over it, starting at
 * the top, in the clock background color. The arc's square and the image's offset and rotation
 * pivot are computed when the window gains focus, because the image's size is known only after
 * layout.
 */
package com.evsania.hcreditlow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsania.hcreditlow.R;
import com.evsania.hcreditlow.utils.DensityUtils;

public class SuppInforLoadingView extends RelativeLayout{
	private Context context;
	private Paint paint;
	private int strokeWidth;
	public SuppInforLoadingView(Context context) {
		this(context, null);
	}
	
	public SuppInforLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SuppInforLoadingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// ViewGroups skip onDraw by default; without this the arc would never be drawn.
		setWillNotDraw(false);
		initView(context);
	}

	private void initView(Context context) {
		this.context=context;
		View view = LayoutInflater.from(context).inflate(R.layout.supplement_loading_view_layout, this);
		point=(ImageView)view.findViewById(R.id.point_iv);
		pointMargin=DensityUtils.dip2px(context, 3);
		strokeWidth=DensityUtils.dip2px(context, 3);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(getResources().getColor(R.color.clock_bg_color));
		rectF = new RectF();
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 270 degrees is twelve o'clock, since Android measures angles clockwise from three
		// o'clock; useCenter false draws only the stroked curve.
		canvas.drawArc(rectF, 270, sweepAngle, false, paint);
	}
	
	private long duration=1800;
	
	private int dotCount=12;
	
	/**
	 * 绘制圆弧的矩形框
	 * */
	private RectF rectF;
	
	private float sweepAngle;
	
	private ImageView point;
	
	private int tickCount=60;
	
	long startTime=0;
	
	private int pointMargin;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			int pointH = point.getHeight();
			int pointW = point.getWidth();
			// Moves the point up by half its height less the margin and puts its pivot the margin
			// above its bottom edge.
			point.setTranslationY(-pointH/2+pointMargin);
			point.setPivotX(pointW/2);
			point.setPivotY(pointH-pointMargin);
			
			// Both axes run from pointH + stroke + 1dp to 3 × pointH − 1dp; for example, at
			// density 1 with a 30px point this is 34 to 89, a 55px square.
			rectF.set(pointH+strokeWidth+DensityUtils.dip2px(context, 1), pointH+strokeWidth+DensityUtils.dip2px(context, 1), pointH*3-DensityUtils.dip2px(context, 1), pointH*3-DensityUtils.dip2px(context, 1));
		}
	}
}
