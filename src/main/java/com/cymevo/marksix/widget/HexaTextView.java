/*
 * Draws a TextView on an elongated hexagon: a fill, an optional vertical or diagonal gradient
 * overlay, an optional outline and an optional downward triangle near the right end, all beneath
 * the normal text. Setters change a paint or flag and invalidate. Showing or hiding the triangle
 * also requests layout, because getCompoundPaddingRight widens the right padding to keep the text
 * off it. The shape is rebuilt from the current size in every onDraw.
 */
package com.cymevo.marksix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.marksix.R;

public class HexaTextView
	extends TextView {

	private Path mPath;
	private Path mIndicatorPath;
	private Paint mFillPaint;
	private Paint mStrokePaint;
	private Paint mOverlayPaint;
	private Paint mIndicatorPaint;
	/**
	 * Screen density, used to turn dp values such as the stroke width into pixels.
	 */
	private float mDensity;
	private int[] mOverlayColors;
	private float[] mOverlayPositions;
	private boolean mOverlayShown;
	private boolean mOverlayDiagonal;
	private boolean mOptionsIndicatorShown;

	public HexaTextView(Context context) {
		super(context);
		init(context);
	}

	public HexaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HexaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPath = new Path();
		mIndicatorPath = new Path();
		mDensity = context.getResources().getDisplayMetrics().density;

		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setStyle(Paint.Style.FILL);
		// The fill starts transparent, so only the outline shows until setBackgroundColor is
		// called.
		mFillPaint.setColor(Color.TRANSPARENT);

		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(ContextCompat.getColor(context, R.color.blue_dark));
		// The default outline is 1dp wide.
		mStrokePaint.setStrokeWidth(mDensity);

		mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOverlayPaint.setStyle(Paint.Style.FILL);

		mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndicatorPaint.setStyle(Paint.Style.FILL);

		mOverlayColors = new int[] { ContextCompat.getColor(context, R.color.white_overlay),
				ContextCompat.getColor(context, R.color.white_overlay_high_alpha),
				ContextCompat.getColor(context, R.color.white_overlay) };
		// The higher-alpha colour peaks 60% of the way along the gradient.
		mOverlayPositions = new float[] { 0, 0.6f, 1 };
	}

	public void setStrokeWidth(float width) {
		mStrokePaint.setStrokeWidth(width * mDensity);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStrokePaint.setColor(color);
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		mFillPaint.setColor(color);
		invalidate();
	}

	/**
	 * Both arrays go straight to LinearGradient, which needs them to be the same length, or
	 * positions to be null for even spacing.
	 */
	public void setOverlay(int[] colors, float[] positions) {
		mOverlayColors = colors;
		mOverlayPositions = positions;
		invalidate();
	}

	public void showOverlay(boolean show) {
		mOverlayShown = show;
		invalidate();
	}

	public void setOverlayDiagonal(boolean diagonal) {
		mOverlayDiagonal = diagonal;
		invalidate();
	}

	public void showOptionsIndicator(boolean show) {
		// Layout is requested only on a change, because the flag alters the right padding reported
		// below.
		if (show != mOptionsIndicatorShown) {
			requestLayout();
		}
		mOptionsIndicatorShown = show;
		invalidate();
	}

	@Override
	public int getCompoundPaddingRight() {
		int padding = super.getCompoundPaddingRight();
		ViewGroup.LayoutParams params = getLayoutParams();
		// Before the first layout getHeight is 0, so the height from the layout params is tried
		// instead. For example, a height of 40px at density 2 reserves 40 * 0.55 + 4 = 26px.
		int height = getHeight() > 0 ? getHeight() : params != null ? params.height : 0;
		// keeps the text clear of the options arrow drawn inside the right end
		return mOptionsIndicatorShown ? Math.max(padding, (int) (height * 0.55f + 2 * mDensity)) : padding;
	}

	public boolean isOptionsIndicatorShown() {
		return mOptionsIndicatorShown;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float stroke = mStrokePaint.getStrokeWidth();
		// Path points sit half a stroke inside the edges, so the centred outline is not cut off by
		// the view bounds.
		float half = stroke / 2;
		// The pointed ends reach in a quarter of the height from each side.
		float tip = height / 4;

		// A single-line TextView scrolls its content; the shape stays on the view's bounds.
		canvas.save();
		canvas.translate(getScrollX(), getScrollY());
		mPath.reset();
		// The points run clockwise from the left tip. At 200x40 with a 2px stroke, the tip is 10,
		// so the tips lie at (1,20) and (199,20) and the flat edges run from x=10 to x=190.
		mPath.moveTo(half, height / 2);
		mPath.lineTo(tip, half);
		mPath.lineTo(width - tip, half);
		mPath.lineTo(width - half, height / 2);
		mPath.lineTo(width - tip, height - half);
		mPath.lineTo(tip, height - half);
		mPath.close();

		// Drawing order is fill, then overlay, then outline, then triangle, each on top of the
		// last.
		canvas.drawPath(mPath, mFillPaint);
		if (mOverlayShown && mOverlayColors != null) {
			// The gradient runs from top to bottom, or from the top-left to the bottom-right
			// corner when diagonal. It is rebuilt on each draw so it follows the current size.
			mOverlayPaint.setShader(new LinearGradient(0, 0, mOverlayDiagonal ? width : 0, height,
					mOverlayColors, mOverlayPositions, Shader.TileMode.CLAMP));
			canvas.drawPath(mPath, mOverlayPaint);
		}
		// A stroke width of 0 would draw a one-pixel hairline in Android, so it is skipped.
		if (stroke > 0) {
			canvas.drawPath(mPath, mStrokePaint);
		}
		if (mOptionsIndicatorShown) {
			// The triangle side is a fifth of the height, centred vertically, with its right
			// corner half a side left of the right flat edge. At 200x40 the side is 8, so it spans
			// x 178–186 and y 16–24.
			float size = height / 5;
			float right = width - tip - size / 2;
			mIndicatorPath.reset();
			mIndicatorPath.moveTo(right - size, (height - size) / 2);
			mIndicatorPath.lineTo(right, (height - size) / 2);
			mIndicatorPath.lineTo(right - size / 2, (height + size) / 2);
			mIndicatorPath.close();
			// Uses the current text colour, so the arrow follows the text's state colours.
			mIndicatorPaint.setColor(getCurrentTextColor());
			canvas.drawPath(mIndicatorPath, mIndicatorPaint);
		}
		canvas.restore();
		// Runs after restore, so the text is drawn in the scrolled coordinates that the shape was
		// shifted out of.
		super.onDraw(canvas);
	}
}
