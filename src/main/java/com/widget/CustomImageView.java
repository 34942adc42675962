package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to the largest circle centred in the view (the round head
 * picture).
 */
public class CustomImageView extends ImageView {

	private final Path mMask = new Path();
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomImageView(Context context) {
		super(context);
		init();
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Clears what lies outside the circle.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		// The picture is drawn into its own layer, so clearing the corners leaves the background
		// behind the view untouched.
		int layer = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		mMask.reset();
		mMask.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		mMask.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(mMask, mMaskPaint);
		canvas.restoreToCount(layer);
	}
}
