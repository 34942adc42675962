/*
 * A pager page whose view is an ImageView stretched to fill the page, decoded from a drawable
 * resource id.
 */
package com.widget.autoViewPager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

public class ViewPageImageData extends ViewPagerData {

	public ViewPageImageData(int resource) {
		super(resource);
	}
	
	public View getView(Context context){
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_XY); // 要占满整
		// Each call builds a new view and decodes the bitmap again, replacing the cached view.
		iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resource));
		view = iv;
		return view;
	}
}
