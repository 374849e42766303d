/*
 * Shows one list of choices at a time in a plain, untitled dialog, holding it and its scroll state
 * in static fields. show builds a fixed-width ListView inside a padded container and wires the
 * caller's adapter and click listener to it. On API 11 and later, a layout listener caps the
 * container at three quarters of the screen height and scrolls the list so the default row sits
 * near the middle. That listener removes itself once the scroll position settles. Cancelling,
 * dismissing or calling hide clears the static dialog, and only then will show open another.
 */
package com.cymevo.marksix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cymevo.marksix.R;

import java.lang.ref.WeakReference;

public class OptionDialog {
	/**
	 * The dialog now on screen; while it is non-null, every call to show does nothing.
	 */
	private static Dialog mOptionDialog;
	/**
	 * Held weakly so the static field does not keep the activity alive; the layout listener reads
	 * it for display metrics and clears it when done.
	 */
	private static WeakReference<Activity> mReference;
	/**
	 * First row chosen on the previous layout pass, or -1 before any pass; a repeat of the same
	 * row means scrolling has settled.
	 */
	private static int mPosition = -1;
	/**
	 * Row to bring into view; -1 skips scrolling altogether.
	 */
	private static int mSelectedPosition = -1;

	/**
	 * Opens the dialog with no row scrolled into view.
	 */
	public static void show(Activity parent, ListAdapter listadapter, OnItemClickListener listener) {
		show(parent, listadapter, listener, -1);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void show(Activity parent, ListAdapter listadapter, OnItemClickListener listener, int defaultIndex) {
		// A finishing activity gets no dialog, and a dialog already shown is left as it is rather
		// than replaced.
		if (mOptionDialog == null && !parent.isFinishing()) {
			init();
			mReference = new WeakReference<Activity>(parent);

			mSelectedPosition = defaultIndex;
			Resources r = parent.getResources();
			int hpad = r.getDimensionPixelOffset(R.dimen.menu_sub_item_option_dialog_horizontal_padding);
			int vpad = r.getDimensionPixelOffset(R.dimen.menu_sub_item_option_dialog_vertical_padding_ex);
			
			LinearLayout container = new LinearLayout(parent);
			container.setId(R.id.container);
			container.setGravity(Gravity.CENTER);
			container.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			container.setOrientation(LinearLayout.VERTICAL);
			container.setBackgroundResource(R.drawable.menu_sub_item_option_dialog);
			container.setPadding(hpad, vpad, hpad, vpad);

			ListView lv = new ListView(parent);
			lv.setId(R.id.listview);
			lv.setLayoutParams(new LayoutParams(
					r.getDimensionPixelSize(R.dimen.menu_sub_item_option_dialog_width),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			lv.setAdapter(listadapter);
			lv.setSelector(R.drawable.menu_item_selector);
			lv.setOnItemClickListener(listener);
			container.addView(lv);

			mOptionDialog = new Dialog(parent);
			// Window features must be requested before setContentView, so this call has to stay
			// ahead of the next one.
			mOptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mOptionDialog.setContentView(container);
			mOptionDialog.setCancelable(true);
			// The layout listener exists only from API 11 on, so older devices get just the plain
			// callbacks that clear the field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				OnOptionDialogLayoutChangeListener ocl = new OnOptionDialogLayoutChangeListener();
				container.addOnLayoutChangeListener(ocl);
				mOptionDialog.setOnCancelListener(new OnCancelListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling a dialog also dismisses it, so both callbacks can run; after
						// the first one clears the field, this check turns the second into a
						// no-op.
						if (mOptionDialog == dialog) {
							Window w = mOptionDialog.getWindow();
							if (w != null) {
								View v = w.getDecorView().findViewById(R.id.container);
								if (v != null) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										v.removeOnLayoutChangeListener(ocl);
								}
							}
							mOptionDialog = null;
						}
					}
				});
				mOptionDialog.setOnDismissListener(new OnDismissListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mOptionDialog == dialog) {
							Window w = mOptionDialog.getWindow();
							if (w != null) {
								View v = w.getDecorView().findViewById(R.id.container);
								if (v != null) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
										v.removeOnLayoutChangeListener(ocl);
								}
							}
							mOptionDialog = null;
						}
					}
				});
			} else {
				mOptionDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mOptionDialog == dialog) {
							mOptionDialog = null;
						}
					}
				});
				mOptionDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mOptionDialog == dialog) {
							mOptionDialog = null;
						}
					}
				});
			}
			mOptionDialog.show();
			// Clears the window's own background so only the container's drawable and padding
			// frame the list.
			Window w = mOptionDialog.getWindow();
			if (w != null)
				w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
	
	public static void hide() {
		if (mOptionDialog != null)
			mOptionDialog.dismiss();
		// Cleared here as well as in the dismiss callback, so hide also works when no dialog is
		// showing.
		mOptionDialog = null;
	}
	
	private static void init() {
		mPosition = -1;
		mSelectedPosition = -1;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class OnOptionDialogLayoutChangeListener implements OnLayoutChangeListener {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom,
				int oldLeft, int oldTop, int oldRight, int oldBottom) {
			DisplayMetrics dm = new DisplayMetrics();
			mReference.get().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A 1920-pixel-high display gives a cap of 1440 pixels.
			int maxHeight = (int)(dm.heightPixels * 0.75f);
			if (v.getHeight() > maxHeight)
				v.getLayoutParams().height = maxHeight;
	
			ListView lv = (ListView)v.findViewById(R.id.listview);
			if (lv != null) {
				// With nothing to scroll to, one pass is enough and the listener detaches at once.
				if (mSelectedPosition == -1) {
					v.removeOnLayoutChangeListener(this);
					mReference = null;
					init();
				} else {
					// visibleSpan is the visible row count minus one; 9 visible rows with selection 20 give
					// 20 - 4 = 16 as the first row.
					int visibleSpan = lv.getLastVisiblePosition() - lv.getFirstVisiblePosition();
					int newPos = mSelectedPosition - (visibleSpan / 2);
					if (newPos < 0)
						newPos = 0;
					lv.setSelection(newPos);
					// The first pass always stores newPos, because mPosition starts at -1; a later
					// pass that computes the same row ends the cycle.
					if (mPosition != newPos) {
						mPosition = newPos;
					} else {
						v.removeOnLayoutChangeListener(this);
						mReference = null;
						init();
					}
				}
			}
		}
	}
}
