/*
 * A ListView that can replace the platform fast-scroll thumb with an IndexScroller overlay, chosen
 * by mIndexbarVisible. When it is true the fast-scroll setters and getter drive the IndexScroller;
 * otherwise they fall through to ListView. Colours are stored here and copied into the scroller
 * each time one is created, so they survive the scroller being dropped and rebuilt. The view
 * passes drawing, touches, size changes and adapter changes to the scroller, which calls back
 * setSelection and resetSelection to move a highlight on rows that implement
 * IndexableListViewItem.
 */
package com.cymevo.marksix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {
    private boolean mIndexbarVisible = true;
    private boolean mIsFastScrollEnabled = false;
    private boolean mIsFastScrollAlwaysVisible = false;
    private IndexScroller mScroller = null;
    private GestureDetector mGestureDetector = null;
    private int mIndexbarAlpha = 0x40;
    private int mIndexbarColor = 0xFFFFFFFF;
    private int mIndexbarTextAlpha = 0xFF;
    private int mIndexbarTextColor = 0xFFFFFFFF;
    private int mPreviewAlpha = 0x60;
    private int mPreviewColor = 0xFF000000;
    private int mPreviewTextAlpha = 0xFF;
    private int mPreviewTextColor = 0xFFFFFFFF;
    /**
     * Adapter position of the highlighted row; it starts at 0 and is -1 after resetSelection.
     */
    private int mSelection;
    
    public IndexableListView(Context context) {
        super(context);
        // The built-in scroll bars are turned off so they do not draw alongside the index bar.
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    public void setIndexbarVisibility(boolean visible) {
    	// Takes effect on the next fast-scroll call, draw or touch; an existing scroller is kept
    	// either way.
    	mIndexbarVisible = visible;
    }
    
    @Override
    public void setFastScrollAlwaysVisible(boolean alwaysShow) {
    	// Stored even before any scroller exists, so it can be applied when one is created.
    	mIsFastScrollAlwaysVisible = alwaysShow;
    	
    	if (mIndexbarVisible) {
    		if (mScroller != null) {
    			mScroller.setAlwaysVisible(mIsFastScrollAlwaysVisible);
    		}	
    	} else {
    		super.setFastScrollAlwaysVisible(alwaysShow);
    	}
    }
    
    @Override
    public boolean isFastScrollEnabled() {
    	if (mIndexbarVisible) {
    		return mIsFastScrollEnabled;    		
    	} else {
    		return super.isFastScrollEnabled();
    	}
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
    	mIsFastScrollEnabled = enabled;
    	
    	if (mIndexbarVisible) {
    		// Enabling creates the scroller once, pushes the stored colours and starts its
    		// fade-in. Disabling hides it and drops it, so draw stops overlaying it and a later
    		// enable builds a new one.
    		if (mIsFastScrollEnabled) {
    			if (mScroller == null)
    				mScroller = new IndexScroller(this.getContext(), this);
    			mScroller.setAlwaysVisible(mIsFastScrollAlwaysVisible);
    			mScroller.setIndexbarColor(mIndexbarColor, mIndexbarAlpha);
    			mScroller.setIndexbarTextColor(mIndexbarTextColor, mIndexbarTextAlpha);
    			mScroller.setPreviewBoxColor(mPreviewColor, mPreviewAlpha);
    			mScroller.setPreviewTextColor(mPreviewTextColor, mPreviewTextAlpha);
    			mScroller.show();    		
    		} else if (mScroller != null) {
    			mScroller.hide();
    			mScroller = null;
    		}    		
    	} else {
    		super.setFastScrollEnabled(enabled);
    	}
    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        // Overlay index bar
        if (mIndexbarVisible && mScroller != null)
        	mScroller.draw(canvas);
    }
    
    // Intercept ListView's touch event
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (mIndexbarVisible) {
	        // Builds the scroller on first touch when fast scroll was enabled while the index bar
	        // was hidden, since setFastScrollEnabled then left mScroller null; unlike
	        // setFastScrollEnabled, this path does not call show().
	        if (mIsFastScrollEnabled && mScroller == null) {
	            mScroller = new IndexScroller(this.getContext(), this);
	            mScroller.setAlwaysVisible(mIsFastScrollAlwaysVisible);
	            mScroller.setIndexbarColor(mIndexbarColor, mIndexbarAlpha);
	            mScroller.setIndexbarTextColor(mIndexbarTextColor, mIndexbarTextAlpha);
	            mScroller.setPreviewBoxColor(mPreviewColor, mPreviewAlpha);
	            mScroller.setPreviewTextColor(mPreviewTextColor, mPreviewTextAlpha);
	        }
	        
	        if (mScroller != null && mScroller.onTouchEvent(ev)) {
	            // If scroller handles the event, do not pass event to ListView
	            return true;            
	        }
	        
	        // The detector is built once and only reacts to flings, which fade the index bar in.
	        if (mGestureDetector == null) {
	            mGestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
	                @Override
	                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	                    if (mScroller != null)
	                        mScroller.show();
	                    
	                    return super.onFling(e1, e2, velocityX, velocityY);
	                }
	            });
	        }
	        // Events the scroller did not consume still reach ListView below, so normal scrolling
	        // continues.
	        mGestureDetector.onTouchEvent(ev);
    	}
        
        return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the index bar is visible every touch is taken from the child rows and delivered to
        // onTouchEvent here, so the scroller sees the ACTION_DOWN.
        return mIndexbarVisible || super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Keeps the scroller's SectionIndexer and section names in step with the new adapter.
        if (mScroller != null)
            mScroller.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scroller computes its bar rectangle from this size.
        if (mScroller != null)
            mScroller.onSizeChanged(w, h, oldw, oldh);
    }
    
    public void setIndexbarColor(int color, int alpha) {
        mIndexbarColor = color;
        mIndexbarAlpha = alpha;
        if (mScroller != null)
            mScroller.setIndexbarColor(color, alpha);
    }
    
    public void setIndexbarTextColor(int color, int alpha) {
        mIndexbarTextColor = color;
        mIndexbarTextAlpha = alpha;
        if (mScroller != null)
            mScroller.setIndexbarTextColor(color, alpha);
    }
    
    public void setPreviewBoxColor(int color, int alpha) {
        mPreviewColor = color;
        mPreviewAlpha = alpha;
        if (mScroller != null)
            mScroller.setPreviewBoxColor(color, alpha);
    }
    
    public void setPreviewTextColor(int color, int alpha) {
        mPreviewTextColor = color;
        mPreviewTextAlpha = alpha;
        if (mScroller != null)
            mScroller.setPreviewTextColor(color, alpha);
    }
    
    public boolean isIndexing() {
        // Returns false when no scroller exists.
        return (mScroller != null) ? mScroller.isIndexing() : false;
    }
    
    public int getCurrentSelection() {
    	return mSelection;
    }
    
    public void resetSelection() {
    	final IndexableListView listView = this;
    	// getChildAt takes an index among the visible children, so the adapter position is offset
    	// by the first visible position; it returns null for a row that is off screen.
    	Object object = listView.getItemAtPosition(mSelection);
		if (object instanceof IndexableListViewItem) {
			int firstListItemPosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(mSelection - firstListItemPosition);
			((IndexableListViewItem)object).clearSelection(view, mSelection);
		}		
    	
    	mSelection = -1;
    }
    
    @Override
    public void setSelection(int position) {
    	super.setSelection(position);
    	
    	final IndexableListView listView = this;
    	// The old highlight is cleared before the new row is marked, so moving between sections
    	// does not leave the previous row highlighted.
    	int oldSelection = mSelection;
    	mSelection = position;
    	// Clear the highlight of the previously selected item
    	if (oldSelection != -1) {
			Object object = listView.getItemAtPosition(oldSelection);
			if (object instanceof IndexableListViewItem) {
				int firstListItemPosition = listView.getFirstVisiblePosition();
				View view = listView.getChildAt(oldSelection - firstListItemPosition);
				((IndexableListViewItem)object).clearSelection(view, oldSelection);
			}
		}
    	
    	// Uses the same visible-child offset as resetSelection: with first visible position 40 and
    	// position 43, child index 3 is used.
    	Object object = listView.getItemAtPosition(position);
		if (object instanceof IndexableListViewItem) {
			int firstListItemPosition = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(position - firstListItemPosition);
			((IndexableListViewItem)object).setSelection(view, position);
		}
    }
}
