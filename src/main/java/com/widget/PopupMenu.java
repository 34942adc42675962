/*
 * A base popup window that inflates a layout and attaches one shared click listener to each view
 * ID the subclass lists in setItemResources. Any click dismisses the popup and then passes the
 * clicked view to onItemClick.
 */
package com.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupMenu extends PopupWindow implements
		View.OnClickListener {
	protected View popupView;

	public PopupMenu(Context context, int menuResource, int width, int height) {
		super(width, height);
		// Runs from the constructor, so setItemResources is called before the subclass's own field
		// initialisers and constructor body have run.
		this.onCreateMenu(context, menuResource);
		this.update();
	}

	protected View onCreateMenu(Context context, int menuResource) {
		popupView = LayoutInflater.from(context).inflate(menuResource, null);
		setItemClickListener(popupView);
		this.setContentView(popupView);
		// With a background set, plus focusable and outside-touchable, a touch outside the window
		// can close it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		return this.popupView;
	}

	private void setItemClickListener(View popupView) {
		int[] itemResource = setItemResources();
		View itemView;
		for (int item : itemResource) {
			itemView = popupView.findViewById(item);
			// IDs that are not found in the layout are skipped silently.
			if (itemView != null)
				itemView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed first, so onItemClick runs after the window has closed.
		this.dismiss();
		onItemClick(v);
	}

	public abstract void onItemClick(View v);

	public abstract int[] setItemResources();
}
