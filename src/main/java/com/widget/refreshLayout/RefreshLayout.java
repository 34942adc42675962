package com.widget.refreshLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;

/**
 * Pull-to-refresh around the list it holds. Pulling down while the list is at its top calls
 * onRefresh(TOP); pulling up while it is at its end calls onRefresh(BOTTOM), as setDirection (or
 * the direction attribute) allows. A small "refreshing" row then shows above or below the list
 * until setRefreshing(false).
 */
public class RefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(RefreshLayoutDirection direction);
	}

	private RefreshLayoutDirection direction = RefreshLayoutDirection.BOTH;
	private OnRefreshListener listener = null;
	private boolean refreshing = false;

	private AbsListView list = null;
	private final View header;
	private final View footer;

	private final int touchSlop;
	/** Finger travel a pull needs before it refreshes on release. */
	private final int threshold;
	private float startY;
	/** TOP or BOTTOM while a pull is followed, otherwise null. */
	private RefreshLayoutDirection dragging = null;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = dp(64);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshLayout);
			// 2 is BOTH.
			direction = RefreshLayoutDirection.getFromInt(ta.getInt(R.styleable.RefreshLayout_direction, 2));
			ta.recycle();
		}
		header = createIndicator(context, "正在刷新…");
		footer = createIndicator(context, "正在加载…");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				list = (AbsListView) getChildAt(i);
				break;
			}
		}
		// The list takes the room the two indicator rows leave.
		if (list != null) {
			LayoutParams lp = (LayoutParams) list.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
			list.setLayoutParams(lp);
		}
		addView(header, 0);
		addView(footer);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setDirection(RefreshLayoutDirection direction) {
		this.direction = direction;
	}

	/**
	 * false hides the indicator and lets the next pull refresh again; true shows the top one.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		header.setVisibility(refreshing ? VISIBLE : GONE);
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || list == null || !isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				dragging = null;
				break;
			case MotionEvent.ACTION_MOVE:
				detect(ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = null;
				break;
		}
		return dragging != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || list == null || !isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				dragging = null;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging == null) {
					detect(ev.getY());
				}
				if (dragging != null) {
					float travel = ev.getY() - startY;
					travel = dragging == RefreshLayoutDirection.TOP ? Math.max(0, travel) : Math.min(0, travel);
					list.setTranslationY(travel / 2);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging != null) {
					RefreshLayoutDirection pulled = dragging;
					boolean far = Math.abs(ev.getY() - startY) >= threshold;
					endDrag();
					if (far) {
						startRefresh(pulled);
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				return true;
		}
		return true;
	}

	/**
	 * Starts following a pull once the finger has moved past the touch slop toward an end the list
	 * has reached and the direction allows.
	 */
	private void detect(float y) {
		float dy = y - startY;
		if (dy > touchSlop && allows(RefreshLayoutDirection.TOP) && !list.canScrollList(-1)) {
			dragging = RefreshLayoutDirection.TOP;
		} else if (dy < -touchSlop && allows(RefreshLayoutDirection.BOTTOM) && !list.canScrollList(1)) {
			dragging = RefreshLayoutDirection.BOTTOM;
		}
		if (dragging != null) {
			startY = y;
		}
	}

	private boolean allows(RefreshLayoutDirection end) {
		return direction == RefreshLayoutDirection.BOTH || direction == end;
	}

	private void endDrag() {
		dragging = null;
		list.animate().translationY(0).setDuration(200);
	}

	private void startRefresh(RefreshLayoutDirection end) {
		refreshing = true;
		(end == RefreshLayoutDirection.TOP ? header : footer).setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh(end);
		}
	}

	private View createIndicator(Context context, String text) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, dp(8), 0, dp(8));
		row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView label = new TextView(context);
		label.setText(text);
		label.setPadding(dp(8), 0, 0, 0);
		row.addView(label);
		row.setVisibility(GONE);
		return row;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
