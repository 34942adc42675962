/*
 * Exposes native blur routines for a Bitmap or a raw pixel array, loaded from the genius_blur
 * library.
 */
package com.tools.image;

import android.graphics.Bitmap;

/**
 * 本地方法类
 */
class StackNative {

	protected static native void blurBitmap(Bitmap bmp, int radius);

	protected static native void blurPixels(int[] pixels, int width, int height, int radius);

	static {
		System.loadLibrary("genius_blur");
	}
}
