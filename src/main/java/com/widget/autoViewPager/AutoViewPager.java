package com.widget.autoViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager over a list of ViewPagerData pages that moves on to the next page by itself every few
 * seconds while it is attached to a window, wrapping from the last page to the first. Touching
 * the pager restarts the wait.
 */
public class AutoViewPager extends ViewPager {
	private static final long INTERVAL = 4000;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoViewPager(Context context) {
		super(context);
	}

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows pages, or nothing for null. The pager keeps its own copy of the list, so a list that
	 * grows afterwards is shown once it is passed here again.
	 */
	public void setPages(List<ViewPagerData> pages) {
		setAdapter(pages == null ? null : new PageAdapter(new ArrayList<>(pages)));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restart();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			restart();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void restart() {
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	private class PageAdapter extends PagerAdapter {
		private final List<ViewPagerData> pages;

		PageAdapter(List<ViewPagerData> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pages.get(position).getView(getContext());
			// A cached page view may still sit in the pager of an earlier adapter.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position).remvoeView());
		}
	}
}
