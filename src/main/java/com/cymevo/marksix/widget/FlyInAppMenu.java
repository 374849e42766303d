package com.cymevo.marksix.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's content as the front view over a menu (the back view); showing the menu
 * slides the front view aside to uncover the back view.
 */
public class FlyInAppMenu
	extends FrameLayout {

	private View mFrontView;
	private View mBackView;
	private int mMode;
	private int mFrontViewTouchMode;
	private int mFrontViewOffset;
	private boolean mMenuShowing;

	public FlyInAppMenu(Activity activity) {
		super(activity);
	}

	/**
	 * Needs the content view already set; its first child becomes the front view and this layout
	 * takes its place.
	 */
	public void attachToActivity(Activity activity, int style) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		mFrontView = content.getChildAt(0);
		// A view can have only one parent, so it must leave the content before it is added here.
		content.removeView(mFrontView);
		addView(mFrontView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		if (mBackView != null) {
			removeView(mBackView);
		}
		// Inflated against this layout for its layout params but not attached; addView below
		// places it.
		mBackView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		// Matches the current state, so a menu set while shown appears at once.
		mBackView.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		// Index 0 keeps the back view under the front view.
		addView(mBackView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mBackView;
	}

	/**
	 * 0 puts the menu on the left, any other mode on the right.
	 */
	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	/**
	 * 1 lets a tap on the front view's visible part hide the shown menu.
	 */
	public void setFrontViewTouchMode(int mode) {
		mFrontViewTouchMode = mode;
	}

	public void setBackViewTouchMode(int mode) {
		// Touches on the back view always reach its children, whatever the mode.
	}

	/**
	 * The dimension is the part of the front view left showing while the menu is shown.
	 */
	public void setBackViewWidthRes(int dimenResId) {
		mFrontViewOffset = getResources().getDimensionPixelSize(dimenResId);
		requestLayout();
	}

	public void showMenu() {
		mMenuShowing = true;
		if (mBackView != null) {
			mBackView.setVisibility(VISIBLE);
		}
		// Before the first layout the width is 0 and so is the offset; onLayout applies it again.
		applyFrontViewOffset(getWidth());
	}

	public void hideMenu() {
		mMenuShowing = false;
		if (mBackView != null) {
			mBackView.setVisibility(INVISIBLE);
		}
		if (mFrontView != null) {
			mFrontView.setTranslationX(0);
		}
	}

	public void toggle() {
		if (mMenuShowing) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private int getBackViewWidth(int width) {
		// Width 1080 with a 200 px offset gives an 880 px menu and an 880 px slide, leaving 200 px
		// of the front view showing.
		return Math.max(0, width - mFrontViewOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mBackView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBackView.getLayoutParams();
			params.width = getBackViewWidth(MeasureSpec.getSize(widthMeasureSpec));
			params.gravity = mMode == 0 ? Gravity.LEFT : Gravity.RIGHT;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Reapplied after every layout so a size change keeps the front view beside the menu.
		applyFrontViewOffset(right - left);
	}

	private void applyFrontViewOffset(int width) {
		if (mFrontView != null && mMenuShowing) {
			int offset = getBackViewWidth(width);
			mFrontView.setTranslationX(mMode == 0 ? offset : -offset);
		}
	}

	private boolean isOnFrontView(MotionEvent ev) {
		// Removes the slide, so the check runs against the front view's untranslated bounds.
		float x = ev.getX() - mFrontView.getTranslationX();
		return x >= mFrontView.getLeft() && x < mFrontView.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the gesture here keeps the tap from reaching the content under it.
		if (mMenuShowing && mFrontViewTouchMode == 1 && mFrontView != null && isOnFrontView(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && mFrontViewTouchMode == 1 && mFrontView != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOnFrontView(ev)) {
				hideMenu();
			}
			// Every event is consumed in this state so the gesture keeps arriving up to ACTION_UP.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
