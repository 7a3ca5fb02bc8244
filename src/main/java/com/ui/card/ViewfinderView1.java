/*
 * Custom View that darkens the camera preview outside a centred card frame and draws grey guide
 * lines and thick corner brackets around that frame. setSizes supplies the preview and view sizes.
 * On each draw, updateFramingRect turns the view/preview ratios into 1/1024 factors, and
 * computeFramingRect uses them to place a frame of about 203:128 on screen. setPortrait thins the
 * border and narrows the margin. getFramingRectInPreview maps the frame's share of the view onto
 * the size given to setTakeSize.
 */
package com.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView1 extends View {

	
	private static final int[] ALPHA_TABLE = new int[] { 0, 64, 128, 192, 255,
			192, 128, 64 };
	/**
	 * Border stroke in pixels; the mask rectangles and corner arms are offset by half of it so
	 * that they meet the outer side of the stroke.
	 */
	int strokeWidth = 8;
	/**
	 * Edge flags that onDraw resets to 1, 2, 4 and 8 on every pass.
	 */
	public int leftEdge = 0;
	public int rightEdge = 0;
	public int topEdge = 0;
	public int bottomEdge = 0;
	public int viewWidth = 0;
	public int viewHeight = 0;

	public int previewWidth = 0;
	public int previewHeight = 0;
	/**
	 * The frame is inset on each side by one ninth of its limiting preview dimension, or by one
	 * twelfth in portrait.
	 */
	private int divisor = 9;
	
	private Bitmap overlayBitmap;
	
	private boolean portrait = false;
	public ViewfinderView1(Context context) {
		super(context);
		
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(0xf8f504);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setAlpha(255);
		 guidePaint=new Paint();
		guidePaint.setAntiAlias(true);
		guidePaint.setColor(0x666664);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setStrokeWidth(2.0f);
		guidePaint.setAlpha(255);
		maskPaint = new Paint();
		scanOffset=0;
	}

	/**
	 * @param context
	 *            The current context.
	 * @param set
	 *            The attribute set.
	 */
	public ViewfinderView1(Context context, AttributeSet set) {
		super(context,set);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(0xf8f504);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setAlpha(255);
		 guidePaint=new Paint();
		guidePaint.setAntiAlias(true);
		guidePaint.setColor(0x666664);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setStrokeWidth(2.0f);
		guidePaint.setAlpha(255);
		maskPaint = new Paint();
		scanOffset=0;
	}

	public Rect getFramingRect() {
		return updateFramingRect(previewWidth, previewHeight, viewWidth,
				viewHeight);
	}

	/**
	 * @param x
	 *            Current width of the preview.
	 * @param y
	 *            Current height of the preview.
	 * @param scalex
	 *            Horizontal scale, in 1/1024 units.
	 * @param scaley
	 *            Vertical scale, in 1/1024 units.
	 * @return
	 */
	public Rect computeFramingRect(int x, int y, int scalex, int scaley) {
		// Returns an all-zero Rect when the preview has no width or height.
		Rect rect = new Rect();
		if (x == 0 || y == 0) {
			return rect;
		}

		// Bring x, y in the range of 1024
		int scaledX = (x * scalex) >> 10;
		// With scales in 1/1024 units these give the view size in pixels, rounded up to even, and
		// they only decide which dimension limits the frame.
		int scaledY = (y * scaley) >> 10;

		// We need to make sure that the photo surface find has a factor of 2
		if (scaledX % 2 != 0) {
			scaledX++;
		}
		if (scaledY % 2 != 0) {
			scaledY++;
		}

		// The divisor determines how big the surface finder is.
		// Compare the scaled aspect ratio against 203/128
		if (scaledY * 203 <= scaledX << 7) {
			// The view is wider than 203:128, so height limits the frame: the top and bottom
			// margins are y/divisor, and the width keeps the on-screen frame at 203:128. For
			// example, a 1280x720 preview and view at scale 1024 give div 80, index 560 and
			// hborder 888, so the frame runs left 196, top 80, right 1083, bottom 639.
			int div = y / divisor;
			int index = (y - (div << 1));

			int hborder = (index * 203 * scaley >> 7) / scalex;

			// Vertical dimension
			rect.left = ((x - hborder) >> 1);
			rect.top = (div);
			rect.right = rect.left + hborder - 1;
			rect.bottom = rect.top + index - 1;
		} else {
			// Otherwise width limits the frame: the side margins are x/divisor, and the height is
			// 81/128 of the width, adjusted by the ratio of the horizontal to vertical scale.
			int div = x / divisor;
			int index = (x - (div << 1));
			int hborder = (index * 81 >> 7) * scalex / scaley;
			// Horizontal
			rect.left = div;
			rect.top = ((y - hborder) >> 1);
			rect.right = rect.left + index - 1;
			rect.bottom = rect.top + hborder - 1;
		}

		return rect;
	}

	/**
	 * Portrait halves the border stroke and uses divisor 12; each call with true halves the
	 * current width again, so 8 becomes 4 and then 2.
	 */
	public void setPortrait(boolean pt){
		portrait = pt;
		if(pt){
			strokeWidth = strokeWidth/2;
			borderPaint.setStrokeWidth(strokeWidth);
			divisor  = 12;
		}
		
	}
	/**
	 * @param x
	 *            Current width of the preview.
	 * @param y
	 *            Current height of the preview.
	 * @param scalex
	 *            Width of the view.
	 * @param scaley
	 *            Height of the view.
	 * @return
	 */
	public Rect updateFramingRect(int x, int y, int scalex, int scaley) {
		// Stores the preview size and computes view/preview factors in 1/1024 units, so a 1440
		// view over a 1280 preview gives 1152; a zero preview dimension makes the division throw
		// ArithmeticException.
		previewWidth = x;
		previewHeight = y;
		
		int factorx = ((scalex << 10) / previewWidth);
		int factory = ((scaley << 10) / previewHeight);

		Rect rect = computeFramingRect(previewWidth, previewHeight, factorx,
				factory);
		

		framingRect = new Rect();
		framingRect.left = rect.left;
		framingRect.right = rect.right;
		framingRect.top = rect.top ;
		framingRect.bottom = rect.bottom ;

		return framingRect;
	}

	/**
	 * Preview sizes must be nonzero before onDraw paints anything and before getFramingRect can
	 * divide.
	 */
	public void setSizes(int t_previewW, int t_previewH, int t_viewWidth,
			int t_viewHeight) {
		viewWidth     = t_viewWidth;
		viewHeight    = t_viewHeight;
		previewWidth  = t_previewW;
		previewHeight = t_previewH;
	}

	/**
	 * Get the rect, in the coordinate system of the preview where the picture
	 * will be taken, where we want the user to center the surface.
	 * 
	 * The width/height is flipped in case the preview will also be flipped. The
	 * coordinate system is relative to the upper left of the preview before
	 * flipping.
	 */
	public Rect getFramingRectInPreview() {
		Rect surface = new Rect();
		int w = viewHeight;
		int h = viewWidth;
		int w1=0;
		int h1=0;
		if(portrait){
			w1=takeWidth;
			h1=takeHeight;
		}else{
			w1=takeHeight;
			h1=takeWidth;
		}
		Rect r = getFramingRect();

		// The view dimensions are read swapped and the take size is swapped in landscape, and the
		// frame's share of each view dimension is applied to the take size. With the frame above
		// in a 1280x720 view and a 1920x1080 landscape take size, temph is 838 and tempw is 1330,
		// so the result is left 295, top 121, right 1625, bottom 959.
		float ratio = ((float) (r.bottom - r.top)) / w;

		float wr = ((float) (r.right - r.left))/ h;
		int temph = (int) ((ratio + 0) * w1);
		int tempw = (int) ((wr + 0) * h1);
		
		surface.left = (h1 - tempw ) / 2;
		// A negative offset, which occurs when the scaled span exceeds the take size, is mirrored
		// to a positive one; right and bottom are then clamped to the last pixel index.
		if (surface.left < 0 && -surface.left < h1)
			surface.left = -surface.left;

		surface.right = tempw + surface.left;
		if (surface.right >= h1 )
			surface.right = h1 - 1;

		surface.top = (w1 - temph)/ 2;
		if (surface.top < 0 && -surface.top < w1)
			surface.top = -surface.top;
		surface.bottom = surface.top + temph;
		if (surface.bottom >= w1)
			surface.bottom = w1 - 1;

		return surface;
	}
	private int scanOffset;
	Paint borderPaint= new Paint();
	Paint maskPaint;
	Paint guidePaint;
	private Rect framingRect;

	
	
	@Override
	public void onDraw(Canvas canvas) {
		if (previewWidth == 0 || previewHeight == 0) {
			return;
		}
		Rect frame = updateFramingRect(previewWidth, previewHeight, viewWidth,
				viewHeight);
		if (frame == null) {
			return;
		}
		
		int   width=canvas.getWidth();
		int   height=canvas.getHeight();
		topEdge=1;
		leftEdge=2;
		bottomEdge=4;
		rightEdge=8;
		// The length of the guide and corner arms is the canvas height divided by per, which is
		// 10, or 24 in portrait.
		int per=10;
		if(portrait){
			per=24;
		}
		// The edges were just set to their flag values, so each guide line takes the opaque branch
		// and runs between the corner arms.
		if (topEdge == 1) {
			guidePaint.setAlpha(255);
			
		canvas.drawLine(frame.left+height/per, frame.top, frame.right-height/per, frame.top, guidePaint);
		} else {
			guidePaint.setAlpha(0);
			
		canvas.drawLine(frame.left+height/per, frame.top, frame.right-height/per, frame.top, guidePaint);
		}
		if (leftEdge == 2) {
			guidePaint.setAlpha(255);
			
		canvas.drawLine(frame.left, frame.top+height/per, frame.left, frame.bottom-height/per, guidePaint);
		} else {
			guidePaint.setAlpha(0);
			
		canvas.drawLine(frame.left, frame.top+height/per, frame.left, frame.bottom-height/per, guidePaint);
		
		}
		if (bottomEdge == 4) {
			guidePaint.setAlpha(255);
			
		canvas.drawLine(frame.left+height/per, frame.bottom, frame.right-height/per, frame.bottom, guidePaint);
		} else {
			guidePaint.setAlpha(0);
			
		canvas.drawLine(frame.left+height/per, frame.bottom, frame.right-height/per, frame.bottom, guidePaint);
		}
		if (rightEdge == 8) {
			guidePaint.setAlpha(255);
			
		canvas.drawLine(frame.right, frame.top+height/per, frame.right, frame.bottom-height/per, guidePaint);
		} else {
			guidePaint.setAlpha(0);
			
		canvas.drawLine(frame.right, frame.top+height/per, frame.right, frame.bottom-height/per, guidePaint);
		}
		borderPaint.setAlpha(255);
		
		// The mask uses four rectangles covering everything outside the frame, enlarged by half
		// the stroke so they reach the outer edge of the border; the colour is darker while
		// overlayBitmap is non-null.
		maskPaint.setColor(overlayBitmap!=null?
				Color.parseColor("#b0000000"):Color.parseColor("#60000000"));
	canvas.drawRect(0.0f, 0.0f, width, frame.top-strokeWidth/2, maskPaint);
	canvas.drawRect(0.0f, frame.top-strokeWidth/2, frame.left-strokeWidth/2, frame.bottom+strokeWidth/2, maskPaint);
	canvas.drawRect(frame.right +strokeWidth/2, frame.top-strokeWidth/2, width, frame.bottom+strokeWidth/2, maskPaint);
	canvas.drawRect(0.0f, frame.bottom + strokeWidth/2, width, height, maskPaint);
	
	
		
		
		// Eight bracket lines, two per corner; the horizontal ones extend half a stroke past the
		// frame so each corner closes squarely.
		canvas.drawLine(frame.left, frame.top, frame.left, frame.top
				+ height/per, borderPaint);
		canvas.drawLine(frame.left, frame.bottom- height/per, frame.left,
				frame.bottom, borderPaint);
		canvas.drawLine(frame.left-strokeWidth/2, frame.top,frame.left+height/per, frame.top,
				borderPaint);
		canvas.drawLine(frame.left-strokeWidth/2, frame.bottom, frame.left+ height/per,
				frame.bottom, borderPaint);
		canvas.drawLine(frame.right, frame.top, frame.right, frame.top +height/per,
				borderPaint);

		canvas.drawLine(frame.right,frame.bottom-height/per, frame.right,
				frame.bottom, borderPaint);
		canvas.drawLine(frame.right-height/per, frame.top, frame.right +strokeWidth/2,frame.top,
				borderPaint);
		canvas.drawLine(frame.right-height/per, frame.bottom,frame.right +strokeWidth/2, frame.bottom,
				borderPaint);
		
	}
	private int takeWidth = 0;
	private int takeHeight = 0;
	/**
	 * Sets the picture size that getFramingRectInPreview maps onto; with the default zeros that
	 * result is degenerate.
	 */
	public void setTakeSize(int t_width, int t_Height) {
		takeHeight = t_Height;
		takeWidth  = t_width;
		
	}
}
