/*
 * Holds a layout resource id for a pager page and inflates it lazily, caching the view so later
 * calls return the same instance; remvoeView returns null until getView has run.
 */
package com.widget.autoViewPager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewPagerData {

	protected View view;
	protected int resource;
	
	public ViewPagerData(int resource){
		this.view = null;
		this.resource = resource;
	}
	
	/**
	 * 获取view
	 */
	public View getView(Context context){
		if(this.view == null){
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// It is inflated without a parent, so the root layout params are not applied against a
			// container.
			view = mInflater.inflate(resource, null);
		}
		return this.view;
	}
	
	/**
	 * 返回当前的view
	 */
	public View remvoeView(){
		return this.view;
	}
}
