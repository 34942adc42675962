/*
 * Shows an image under a dark shade that has a circle or rounded-rectangle hole, over a
 * checkerboard background. One finger drags the image and two fingers pinch-zoom it, while onDraw
 * keeps the hole always covered by the image. getClipImage renders the part of the image under the
 * hole into a bitmap of mClipWidth by mClipHeight. onSizeChanged must run before drawing or
 * clipping, because it creates both bitmaps and sizes mShadeRect. scale, drawPoint and mShadeRect
 * are shared between drawing, touch handling and clipping.
 */
package com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.widget.ImageView;

import com.talnovio.chuxing.baima.R;

@SuppressLint("AppCompatCustomView")
public class ClipImageView extends ImageView {

	/**
	 * The last raw screen position of the dragging finger; ACTION_MOVE measures each step from it.
	 */
	private float lastX;
	private float lastY;

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUNDED_RECT = 1;

	/**
	 * Selects the hole shape; a value other than TYPE_CIRCLE or TYPE_ROUNDED_RECT leaves the shade
	 * with no hole.
	 */
	private int mType = TYPE_CIRCLE;
	private int mBorderColor = Color.WHITE;
	private float mBorderWidth = 4;
	/**
	 * Corner radius of the rounded-rectangle hole, in pixels.
	 */
	private int mRectRoundRadius = 8;

	/**
	 * Side length of one checkerboard square, in pixels.
	 */
	private int mBoxWidth = dip2px(10);
	private int mBoxColor1 = Color.WHITE;
	private int mBoxColor2 = 0xffa0a0a0;

	/**
	 * A checkerboard bitmap the size of the view, rebuilt on every size change.
	 */
	private Bitmap mBackground = null;
	/**
	 * A full-view overlay with the hole cut out, drawn last in onDraw.
	 */
	private Bitmap mShadeBitmap = null;
	private Paint mBitmappaint = new Paint();
	private Matrix mMatrix = new Matrix();
	/**
	 * The output size of getClipImage in pixels; its aspect ratio also sets the hole's proportions
	 * in createShade.
	 */
	private int mClipWidth;
	private int mClipHeight;
	/**
	 * The image's zoom about its centre; pinching changes it within 0.1 to 3.0, and onDraw then
	 * raises it to at least the cover scale.
	 */
	float scale = 1;
	/**
	 * The view point where the image centre is drawn; it starts at the view centre, drags move it,
	 * and onDraw clamps it.
	 */
	private PointF drawPoint = new PointF();

	public ClipImageView(Context context) {
		super(context);
		mBitmappaint.setFlags(Paint.FILTER_BITMAP_FLAG);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ClipImageView);
		mType = ta.getInt(R.styleable.ClipImageView_clip_a_type, TYPE_CIRCLE);
		mBorderColor = ta.getColor(R.styleable.ClipImageView_clip_b_borderColor, Color.WHITE);
		// The XML defaults here are in dp: 2dp for the border and 8dp for the radius, against 4
		// and 8 plain pixels in the one-argument constructor, which also leaves the clip size at
		// zero, so getClipImage returns null there.
		mBorderWidth = ta.getDimensionPixelSize(R.styleable.ClipImageView_clip_c_borderWidth, dip2px(2));
		mRectRoundRadius = ta.getDimensionPixelSize(R.styleable.ClipImageView_clip_f_rectRoundRadius, dip2px(8));
		mClipWidth = ta.getDimensionPixelSize(R.styleable.ClipImageView_clip_d_clipWidth, dip2px(100));
		mClipHeight = ta.getDimensionPixelSize(R.styleable.ClipImageView_clip_e_clipHeight, dip2px(100));
		mBoxWidth = ta.getDimensionPixelSize(R.styleable.ClipImageView_clip_g_boxWidth, dip2px(10));
		mBoxColor1 = ta.getColor(R.styleable.ClipImageView_clip_h_boxColor1, Color.WHITE);
		mBoxColor2 = ta.getColor(R.styleable.ClipImageView_clip_i_boxColor2, 0xffa0a0a0);
		// Recycled only after every attribute has been read from it.
		ta.recycle();
		mBitmappaint.setFlags(Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both bitmaps depend on the new size, and createShade also recomputes mShadeRect, which
		// onDraw and getClipImage read.
		this.createBackground();
		this.createShade();
		// Recentres the image on each size change, dropping any earlier drag.
		drawPoint.x = this.getWidth() / 2;
		drawPoint.y = this.getHeight() / 2;
	}

	RectF mShadeRect = new RectF();

	private void createShade() {
		mShadeBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(mShadeBitmap);
		// The stroke is centred on the hole's edge, so insetting by half its width keeps the whole
		// border inside the padding.
		float borderWidth = mBorderWidth / 2;
		mShadeRect.bottom = this.getHeight() - this.getPaddingBottom()
				- borderWidth;
		mShadeRect.left = this.getPaddingLeft() + borderWidth;
		mShadeRect.right = this.getWidth() - this.getPaddingRight()
				- borderWidth;
		mShadeRect.top = this.getPaddingTop() + borderWidth;

		float scale;
		// Fits the clip aspect ratio into the padded area using the smaller of the two ratios.
		// E.g. a 300x200 area with a 100x100 clip: the height ratio 2 is below the width ratio 3,
		// so scale is 2, the hole is 200x200, and 50 is taken off the left and right.
		if (mShadeRect.height() / mClipHeight > mShadeRect.width() / mClipWidth) {
			scale = mShadeRect.width() / mClipWidth;
		} else {
			scale = mShadeRect.height() / mClipHeight;
		}
		float height = Math.max(0, (mShadeRect.height() - mClipHeight * scale)
				/ 2);
		float width = Math.max(0, (mShadeRect.width() - mClipWidth * scale) / 2);
		mShadeRect.left += width;
		mShadeRect.right -= width;
		mShadeRect.top += height;
		mShadeRect.bottom -= height;

		Paint stroke = new Paint();
		stroke.setAntiAlias(true);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(mBorderColor);
		stroke.setStrokeWidth(mBorderWidth);

		Paint fill = new Paint();
		fill.setAntiAlias(true);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(Color.WHITE);
		// DST_OUT with an opaque paint erases the overlay wherever the shape is drawn, which
		// leaves a transparent hole.
		fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		// A nearly opaque black covers the whole view before the hole is cut.
		canvas.drawColor(0xe0000000);
		if (mType == TYPE_CIRCLE) {
			// The hole is cut first and the border is stroked afterwards, so the border stays
			// visible on the hole's edge.
			canvas.drawOval(mShadeRect, fill);
			canvas.drawOval(mShadeRect, stroke);
		} else if (mType == TYPE_ROUNDED_RECT) {
			borderWidth = mBorderWidth / 2;
			// The fill radius is reduced by half the border width and the stroke radius by the
			// full border width, each floored at zero; e.g. radius 16 with border 4 gives 14 and
			// 12.
			float fillRadius = (mRectRoundRadius - borderWidth) > 0 ? (mRectRoundRadius - borderWidth)
					: 0;
			float strokeRadius = (mRectRoundRadius - mBorderWidth) > 0 ? (mRectRoundRadius - mBorderWidth)
					: 0;
			canvas.drawRoundRect(mShadeRect, fillRadius, fillRadius, fill);
			canvas.drawRoundRect(mShadeRect, strokeRadius, strokeRadius, stroke);
		}
	}

	/**
	 * Fills the view with mBoxColor1, then paints mBoxColor2 squares on alternating cells to form
	 * a checkerboard.
	 */
	private void createBackground() {
		mBackground = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(mBackground);
		// One extra square width, so partial squares at the right and bottom edges are still
		// drawn.
		int height = this.getHeight() + mBoxWidth;
		int width = this.getWidth() + mBoxWidth;
		boolean boolY = true;
		int x;
		int y;
		boolean boolX;
		Paint mBoxPaint = new Paint();
		mBoxPaint.setStyle(Paint.Style.FILL);
		mBoxPaint.setColor(mBoxColor2);
		canvas.drawColor(mBoxColor1);
		for (y = 0; y < height; y += mBoxWidth) {
			// Each row starts with the opposite state of the row above, so colours alternate in
			// both directions; the top-left square gets mBoxColor2.
			boolX = boolY;
			for (x = 0; x < width; x += mBoxWidth) {
				if (boolX) {
					canvas.drawRect(x, y, mBoxWidth + x, mBoxWidth + y,
							mBoxPaint);
				}
				boolX = !boolX;
			}
			boolY = !boolY;
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Only a BitmapDrawable is drawn; any other drawable leaves just the background and the
		// shade.
		Bitmap rawBitmap = getBitmap(getDrawable());
		canvas.drawBitmap(mBackground, 0, 0, null);
		float width, height;
		float coverScale;
		if (rawBitmap != null) {
			width = rawBitmap.getWidth();
			height = rawBitmap.getHeight();
			// coverScale is the smallest zoom that makes the image cover the hole; e.g. a 400x100
			// image over a 200x200 hole gives 2.
			if (mShadeRect.width() / width < mShadeRect.height()
					/ height) {
				coverScale = mShadeRect.height() / height;
			} else {
				coverScale = mShadeRect.width() / width;
			}
			// Zoom never stays below the cover scale, so a pinch that shrinks the image further is
			// undone at the next draw.
			if (scale < coverScale) {
				scale = coverScale;
			}
			// From here on, width and height are half sizes, so setScale pivots on the bitmap's
			// centre.
			width = width / 2;
			height = height / 2;
			mMatrix.setScale(scale, scale, width, height);
			// These four checks pull drawPoint back so that the scaled image's edges never move
			// inside the hole. E.g. a 400-wide image at scale 1 has a half-width of 200, so with
			// the hole's left edge at 50 the centre x can be at most 250.
			if (drawPoint.x - scale * width > mShadeRect.left) {
				drawPoint.x = mShadeRect.left + scale * width;
			}
			if (drawPoint.x + scale * width < mShadeRect.right) {
				drawPoint.x = mShadeRect.right - scale * width;
			}
			if (drawPoint.y - scale * height > mShadeRect.top) {
				drawPoint.y = mShadeRect.top + scale * height;
			}
			if (drawPoint.y + scale * height < mShadeRect.bottom) {
				drawPoint.y = mShadeRect.bottom - scale * height;
			}
			// After the centred scale, the bitmap centre still sits at (width, height), and this
			// translation moves it onto drawPoint.
			mMatrix.postTranslate(drawPoint.x - width, drawPoint.y - height);
			canvas.drawBitmap(rawBitmap, mMatrix, null);
		}
		canvas.translate(0, 0);
		// The shade is drawn last so it darkens everything outside the hole.
		canvas.drawBitmap(mShadeBitmap, 0, 0, null);
	}

	/**
	 * Rounds to the nearest pixel; e.g. 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
	 */
	private int dip2px(int dipVal) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipVal * scale + 0.5f);
	}

	private Bitmap getBitmap(Drawable drawable) {
		Bitmap ret = null;
		if (drawable instanceof BitmapDrawable) {
			ret = ((BitmapDrawable) drawable).getBitmap();
		}
		return ret;
	}

	/**
	 * True while a pinch is in progress; it blocks drag handling in onTouchEvent.
	 */
	private boolean isScale = false;
	ScaleGestureDetector gestureDetector = new ScaleGestureDetector(
			getContext(), new OnScaleGestureListener() {
				// The detector's factor as of the previous callback, so each onScale adds only the
				// change since then.
				float factor = 1;

				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// Adds the change in the factor rather than multiplying by it; e.g. factors
					// 1.1 then 1.25 add 0.15 to scale.
					scale += detector.getScaleFactor() - this.factor;
					scale = Math.max(0.1f, Math.min(scale, 3.0f));
					this.factor = detector.getScaleFactor();
					invalidate();
					// Returning false makes the detector keep measuring from the pinch's starting
					// span, so its factor is cumulative and the subtraction above gives only the
					// newest change.
					return false;
				}

				@Override
				public boolean onScaleBegin(ScaleGestureDetector detector) {
					// Starts the difference from the current factor, so the first onScale adds
					// only movement made after the pinch began.
					this.factor = detector.getScaleFactor();
					isScale = true;
					return true;
				}

				@Override
				public void onScaleEnd(ScaleGestureDetector detector) {
					isScale = false;
				}
			});

	/**
	 * Every event goes to the pinch detector first, and drags are handled only while no pinch is
	 * active. Returning true keeps the rest of the gesture coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		if (!isScale) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates keep the drag distance independent of where the view
				// sits.
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger left down drags on from where it is now, not from where the pinch began.
				int rest = event.getActionIndex() == 0 ? 1 : 0;
				// Turns the remaining pointer's view coordinate into a raw one by adding pointer
				// 0's raw-minus-view offset; e.g. view x 180 plus (300 - 100) gives 380.
				lastX = event.getX(rest) + event.getRawX() - event.getX();
				lastY = event.getY(rest) + event.getRawY() - event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves the image centre by the finger's screen delta; onDraw clamps the result on
				// the next frame.
				drawPoint.x += event.getRawX() - lastX;
				drawPoint.y += event.getRawY() - lastY;
				lastX = event.getRawX();
				lastY = event.getRawY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
		}
		return true;
	}

	/**
	 * Reuses the scale and drawPoint that onDraw last clamped, so the output matches what the hole
	 * showed. clipScale is output pixels per view pixel, e.g. 0.5 for a 100-pixel clip over a
	 * 200-pixel hole. It is applied to both axes because createShade gives the hole the clip's
	 * aspect ratio. The translation is the image's top-left corner relative to the hole's top-left
	 * corner.
	 */
	public Bitmap getClipImage() {
		Bitmap ret = null;
		Bitmap rawBitmap = getBitmap(this.getDrawable());
		// Returns null when there is no bitmap image or when either clip dimension is not
		// positive.
		if (mClipWidth > 0 && mClipHeight > 0 && rawBitmap != null) {
			float width = rawBitmap.getWidth();
			float height = rawBitmap.getHeight();
			float clipScale = (float) mClipWidth / mShadeRect.width();
			ret = Bitmap.createBitmap(mClipWidth, mClipHeight, Config.ARGB_8888);
			Canvas canvas = new Canvas(ret);
			width = width / 2;
			height = height / 2;
			Matrix matrix = new Matrix();
			matrix.setScale(scale * clipScale, scale * clipScale);
			matrix.postTranslate((drawPoint.x - scale * width - mShadeRect.left)
					* clipScale, (drawPoint.y - scale * height - mShadeRect.top)
					* clipScale);
			canvas.drawBitmap(rawBitmap, matrix, null);
		}
		return ret;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		int MAX = 2048;
		// Images no larger than 2048 on either side are passed through unchanged.
		if (MAX < width || MAX < height) {
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			float scale;
			// shrink so that the longer side fits into MAX
			if (width > height) {
				scale = MAX / (float) width;
			} else {
				scale = MAX / (float) height;
			}

			// The (int) cast truncates; e.g. 3000x1000 at scale 0.6827 gives 2048x682.
			Bitmap ret = Bitmap.createBitmap((int) (width * scale),
					(int) (height * scale), Config.ARGB_8888);
			Canvas canvas = new Canvas(ret);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bm, 0, 0, paint);
			super.setImageBitmap(ret);
			return;
		}
		super.setImageBitmap(bm);
	}

	public int getType() {
		return mType;
	}

	/**
	 * The setters only store values: the shade and background are rebuilt only in onSizeChanged,
	 * so changes to the shape, border, radius, clip size or box settings show after the next size
	 * change.
	 */
	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getBorderColor() {
		return mBorderColor;
	}

	public void setmBorderColor(int mBorderColor) {
		this.mBorderColor = mBorderColor;
	}

	public float getBorderWidth() {
		return mBorderWidth;
	}

	public void setmBorderWidth(float mBorderWidth) {
		this.mBorderWidth = mBorderWidth;
	}

	public int getRectRoundRadius() {
		return mRectRoundRadius;
	}

	public void setmRectRoundRadius(int mRectRoundRadius) {
		this.mRectRoundRadius = mRectRoundRadius;
	}

	public int getClipWidth() {
		return mClipWidth;
	}

	public void setmClipWidth(int mClipWidth) {
		this.mClipWidth = mClipWidth;
	}

	public int getClipHeight() {
		return mClipHeight;
	}

	public void setmClipHeight(int mClipHeight) {
		this.mClipHeight = mClipHeight;
	}

	public int getBoxWidth() {
		return mBoxWidth;
	}

	public void setmBoxWidth(int mBoxWidth) {
		this.mBoxWidth = mBoxWidth;
	}

	public int getBoxColor1() {
		return mBoxColor1;
	}

	public void setmBoxColor1(int mBoxColor1) {
		this.mBoxColor1 = mBoxColor1;
	}

	public int getBoxColor2() {
		return mBoxColor2;
	}

	public void setmBoxColor2(int mBoxColor2) {
		this.mBoxColor2 = mBoxColor2;
	}

}
