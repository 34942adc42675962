package com.tools.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Blurred backgrounds made with the native stack blur of StackNative.
 */
public class StackBlur {

	/**
	 * Sets a blurred copy of bitmap as the background of view, under a layer of color.
	 *
	 * @param bitmap the picture to blur; it is not changed
	 * @param view   the view whose background is replaced
	 * @param radius blur radius in pixels of the shrunken copy
	 * @param scale  down-scale factor: the copy is 1/scale of the picture's size, which makes the
	 *               blur cheaper and, stretched back over the view, wider
	 * @param color  ARGB colour drawn over the blurred picture, e.g. 0x33000000 for a 20% shade
	 */
	public static void buildView(Bitmap bitmap, View view, int radius, int scale, int color) {
		int width = Math.max(1, bitmap.getWidth() / scale);
		int height = Math.max(1, bitmap.getHeight() / scale);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		StackNative.blurPixels(pixels, width, height, radius);
		Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		view.setBackground(new LayerDrawable(new Drawable[]{
				new BitmapDrawable(view.getResources(), blurred), new ColorDrawable(color)}));
	}
}
