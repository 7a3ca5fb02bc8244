/*
 * Camera and reflection helpers for the card scanner. selectPictureSize sorts the camera's
 * supported sizes and picks a picture size whose aspect ratio matches a preview size. It writes
 * that picture size into the Parameters and returns the matching preview size, or returns null
 * when it falls back to setting a picture size alone. createCircleBitmap draws a filled circle
 * into a new bitmap, and setFieldValue writes a named field, including private or inherited ones,
 * through reflection.
 */
package com.ui.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ScanHelper {
	
	
	/**
	 * Returns a transparent ARGB_8888 bitmap of x by y holding an anti-aliased circle in the given
	 * color, centred at (x/2, x/2) with radius x/2.1; for x=210 the centre is 105,105 and the
	 * radius is 100.
	 */
	public static Bitmap createCircleBitmap(int x,int y,int r,int color){
		Bitmap bitmap=Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		Rect screenRect=new Rect(0,0,x,y);
		final Paint paint = new Paint();  
        paint.setAntiAlias(true);  
        canvas.drawARGB(0, 0, 0, 0);  
        
        paint.setColor(color);  
        canvas.drawCircle(x / 2, x  / 2, (int)(x / 2.1), paint);  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
		return bitmap;
	}
	public static Size selectPictureSize(Camera.Parameters parameters){
		List<Size> previewSizes=parameters.getSupportedPreviewSizes();
		List<Size> pictureSizes=parameters.getSupportedPictureSizes();
		List<Size> sizes9To16= new ArrayList<Camera.Size>();
		List<Size> sizes3To4= new ArrayList<Camera.Size>();
		// Sorts both lists in place by ascending width with a bubble sort, so a higher index means
		// a wider size in the passes below.
		int num=previewSizes.size();
		//冒泡排序
		for(;num>=0;num--){
			for(int i=0;i<num-1;i++){
				if(previewSizes.get(i).width>previewSizes.get(i+1).width){
					Size size=previewSizes.get(i+1);
					previewSizes.set(i+1, previewSizes.get(i));
					previewSizes.set(i, size);
				}
			}
		}
		int num1=pictureSizes.size();
		for(;num1>=0;num1--){
			for(int i=0;i<num1-1;i++){
				if(pictureSizes.get(i).width>pictureSizes.get(i+1).width){
					Size size=pictureSizes.get(i+1);
					pictureSizes.set(i+1, pictureSizes.get(i));
					pictureSizes.set(i, size);
				}
			}
		}
		//冒泡排序
		
		for(int i=0;i<pictureSizes.size();i++){
			// Pictures at least 1500 wide go to sizes9To16 and narrower ones go to sizes3To4,
			// whatever their actual aspect ratio.
			if(pictureSizes.get(i).width>=1500){
				sizes9To16.add(pictureSizes.get(i));
			}else{
				sizes3To4.add(pictureSizes.get(i));
			}
			
		}
			
		// First pass: starting from the widest preview no wider than 1500, takes the widest small
		// picture that has exactly the same aspect and is at least 1024x768; cross-multiplying
		// avoids rounding, so preview 800x600 matches picture 1280x960 because 800*960 and
		// 1280*600 are both 768000.
		for(int k = previewSizes.size()-1;k>=0;k--){
			if(previewSizes.get(k).width<=1500){
				for(int j = sizes3To4.size()-1;j>=0;j--){
					if((previewSizes.get(k).width*sizes3To4.get(j).height==sizes3To4.get(j).width*previewSizes.get(k).height)&&sizes3To4.get(j).width>=1024&&sizes3To4.get(j).height>=768){
						parameters.setPictureSize(sizes3To4.get(j).width, sizes3To4.get(j).height);
						Log.i("trscan", "setPictureSize width --------  "+sizes3To4.get(j).width+"     height-----------"+sizes3To4.get(j).height);
						if(TRCardScan.debugLog)
							TRCardScan.writeLog("pic size width="+sizes3To4.get(j).width+"    height= "+sizes3To4.get(j).height+"\n");
						return previewSizes.get(k);
					}
				}
			}
			
		}
		// Second pass, reached only when the first finds nothing: takes the narrowest large
		// picture whose width/height double equals the preview's; 1280x720 and 1920x1080 both
		// divide to 16/9 and compare equal.
		for(int k = previewSizes.size()-1;k>=0;k--){
			if(previewSizes.get(k).width<=1500){
				for(int j = 0;j<sizes9To16.size();j++){
					double k_scale=(double)previewSizes.get(k).width/(double)previewSizes.get(k).height;
					double j_scale=(double)sizes9To16.get(j).width/(double)sizes9To16.get(j).height;
					if(k_scale==j_scale){
						parameters.setPictureSize(sizes9To16.get(j).width, sizes9To16.get(j).height);
						Log.i("trscan", "setPictureSize width --------  "+sizes9To16.get(j).width+"     height-----------"+sizes9To16.get(j).height);
						if(TRCardScan.debugLog)
							TRCardScan.writeLog("pic size width="+sizes9To16.get(j).width+"    height= "+sizes9To16.get(j).height+"\n");
						return previewSizes.get(k);
					}
				}
			}
			
		}
		// The fallbacks set only the picture size and return null: first the narrowest picture at
		// least 1024 wide, otherwise the widest picture; when there are no picture sizes, nothing
		// is set.
		if(pictureSizes.size()>0){
			for(int i=0;i<pictureSizes.size();i++){
				if(pictureSizes.get(i).width>=1024){
					Log.i("trscan", "setPictureSize width --------  "+pictureSizes.get(i).width+"     height----------- "+pictureSizes.get(i).height);
					parameters.setPictureSize(pictureSizes.get(i).width, pictureSizes.get(i).height);
					if(TRCardScan.debugLog)
						TRCardScan.writeLog("pic size width="+pictureSizes.get(i).width+"    height= "+pictureSizes.get(i).height+"\n");
					return null;
				}
			}
			parameters.setPictureSize(pictureSizes.get(pictureSizes.size()-1).width, pictureSizes.get(pictureSizes.size()-1).height);
			if(TRCardScan.debugLog)
				TRCardScan.writeLog("pic size width="+pictureSizes.get(pictureSizes.size()-1).width+"    height= "+pictureSizes.get(pictureSizes.size()-1).height+"\n");
			Log.i("trscan", "setPictureSize width --------  "+pictureSizes.get(pictureSizes.size()-1).width+"     height----------- "+pictureSizes.get(pictureSizes.size()-1).height);
		}
		return null;
	}
	
	/**
	 * Climbs the superclass chain from clazz, stopping before Object, and returns the first field
	 * declared under this name at any visibility, or null when no class declares it.
	 */
	protected static Field findField(Class clazz, String name) {
		while (clazz != Object.class) {
			Field field;
			try {
				field = clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
				continue;
			}
			return field;
		}
		return null;
	}

	protected static Field findField(Object target, String name) {
		return findField(target.getClass(), name);
	}

	/**
	 * Searches the target's runtime class and its superclasses; a missing field throws
	 * IllegalArgumentException, while an IllegalAccessException during the write is only logged.
	 */
	public static void setFieldValue(Object target, String name, Object value) {
		
		Field field = findField(target, name);
		if (field == null)
			throw new IllegalArgumentException("Could not find field [" + name
					+ "] on target [" + target + "]");
		makeAccessible(field);
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
			Log.e("zbkc", "", e);
		}
	}

	/**
	 * Disables access checks only when the field or its declaring class is not public.
	 */
	protected static void makeAccessible(Field field) {
		if (!Modifier.isPublic(field.getModifiers())
				|| !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
			field.setAccessible(true);
		}
	}

}
