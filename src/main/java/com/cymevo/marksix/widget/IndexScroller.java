/*
 * Draws a hexagon-shaped section index bar along the right edge of an IndexableListView, with one
 * letter per section and, while a finger is on the bar, an arrow-shaped preview box showing the
 * current section name. IndexableListView passes its size changes, drawing and touches here. A
 * touch maps a y position to a section, asks the SectionIndexer for that section's first row, and
 * calls back into the list's setSelection and resetSelection. Visibility is a four-state machine
 * whose fades are driven by repeated messages on mHandler; each tick changes mAlphaRate and
 * invalidates the list, so draw picks up the new alpha.
 */
package com.cymevo.marksix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.SectionIndexer;

import java.util.Locale;

public class IndexScroller {
    private float mIndexbarWidth;
    private float mIndexbarMargin;
    private float mPreviewPadding;
    private float mDensity;
    private float mScaledDensity;
    /**
     * Fade factor from 0 to 1 that scales the bar and bar-text alphas; the preview box and preview
     * text alphas are not scaled by it.
     */
    private float mAlphaRate;
    /**
     * Holds one of the STATE_ constants below, and only setState changes it.
     */
    private int mState = 0;
    private int mListViewWidth;
    private int mListViewHeight;
    /**
     * Index into mSections under the finger, or -1 when no preview box should be drawn.
     */
    private int mCurrentSection = -1;
    /**
     * True from an ACTION_DOWN on the bar until the next ACTION_UP; while it is set, ACTION_MOVE
     * events keep being consumed.
     */
    private boolean mIsIndexing = false;
    private boolean mIsAlwaysVisible = false;
    private IndexableListView mListView = null;
    private SectionIndexer mIndexer = null;
    private String[] mSections = null;
    /**
     * Set only by onSizeChanged. draw, contains and getSectionByPoint all read it, so a size
     * change must reach this object before they run.
     */
    private RectF mIndexbarRect;
    private int mIndexbarAlpha = 0x40;
    private int mIndexbarColor = 0xFF000000;
    private int mIndexbarTextAlpha = 0xFF;
    private int mIndexbarTextColor = 0xFFFFFFFF;
    private int mPreviewAlpha = 0x60;
    private int mPreviewColor = 0xFF000000;
    private int mPreviewTextAlpha = 0xFF;
    private int mPreviewTextColor = 0xFFFFFFFF;
    
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOWN = 2;
    private static final int STATE_HIDING = 3;
    
    private float mStrokeWidth;
    
    /**
     * Sizes are given in dp and multiplied by the display density, so at density 2 the bar is 44
     * px wide with 4 px margins. The adapter is read from the list here; if it is not a
     * SectionIndexer, mIndexer and mSections stay null until setAdapter is called again.
     */
    IndexScroller(Context context, IndexableListView lv) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mListView = lv;
        setAdapter(mListView.getAdapter());
        mIndexbarWidth = 22 * mDensity;
        mIndexbarMargin = 2 * mDensity;
        mPreviewPadding = 10 * mDensity;
        mStrokeWidth = 2 * mDensity;
    }
    
    void setAlwaysVisible(boolean visible) {
        mIsAlwaysVisible = visible;
    }
    
    void setIndexbarColor(int color, int alpha) {
        mIndexbarColor = color;
        mIndexbarAlpha = alpha;
    }
    
    void setIndexbarTextColor(int color, int alpha) {
        mIndexbarTextColor = color;
        mIndexbarTextAlpha = alpha;
    }
    
    void setPreviewBoxColor(int color, int alpha) {
        mPreviewColor = color;
        mPreviewAlpha = alpha;
    }
    
    void setPreviewTextColor(int color, int alpha) {
        mPreviewTextColor = color;
        mPreviewTextAlpha = alpha;
    }
    
    boolean isIndexing() {
        return mIsIndexing;
    }
    
    void draw(Canvas canvas) {        
        if(mIsAlwaysVisible || mState != STATE_HIDDEN) {
        	float width = mIndexbarRect.width();
        	float height = mIndexbarRect.height();
        	float halfWidth = width / 2;
        	// dy is how far the slanted edges drop from the top and bottom points, halfWidth times
        	// tan 30 degrees; a 22 px wide bar gives 11 × 0.577 ≈ 6.35 px. Every vertex is also
        	// inset by mStrokeWidth from the sides of mIndexbarRect.
        	float dy = (float)(halfWidth * Math.tan(Math.PI / 6));
        	float offset = mStrokeWidth;
        	float x = mIndexbarRect.left;
        	float y = mIndexbarRect.top;
        	
            Path hexagon = new Path();
            hexagon.moveTo(x + halfWidth, y + offset); // Vertex 1
            hexagon.lineTo(x + width - offset, y + offset + dy); // Vertex 2
            hexagon.lineTo(x + width - offset, y + height - offset - dy); // Vertex 3
            hexagon.lineTo(x + halfWidth, y + height - offset); // Vertex 4
            hexagon.lineTo(x + offset, y + height - offset - dy); // Vertex 5
            hexagon.lineTo(x + offset, y + offset + dy); // Vertex 6
            hexagon.lineTo(x + halfWidth, y + offset); // Vertex 1            
            
            Paint indexbarPaint = new Paint(); 
            indexbarPaint.setColor(mIndexbarColor);
            // The bar alpha is the configured alpha scaled by the fade; for example 0x40 (64) at
            // mAlphaRate 0.5 gives 32.
            indexbarPaint.setAlpha((int) (mIndexbarAlpha * mAlphaRate));
            indexbarPaint.setAntiAlias(true);
            indexbarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(hexagon, indexbarPaint);
                        
            if (mSections != null && mSections.length > 0) {
                // Preview is shown when mCurrentSection is set
                if (mCurrentSection >= 0) {
                    Paint previewPaint = new Paint(); 
                    previewPaint.setColor(mPreviewColor);
                    previewPaint.setAlpha(mPreviewAlpha);
                    previewPaint.setAntiAlias(true);
                    previewPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    
                    Paint previewTextPaint = new Paint(); 
                    previewTextPaint.setColor(mPreviewTextColor);
                    previewTextPaint.setAlpha(mPreviewTextAlpha);
                    previewTextPaint.setAntiAlias(true);
                    previewTextPaint.setFakeBoldText(true);
                    previewTextPaint.setTextSize(16 * mScaledDensity);
                    previewTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                    
                    float previewTextWidth = previewTextPaint.measureText(mSections[mCurrentSection].toUpperCase(Locale.ENGLISH));
                    // The box height is one text line plus padding above and below; with 10 px
                    // padding and a 19 px line it is 39 px.
                    float previewSize = 2 * mPreviewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
                    float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length;
                    // The box ends one padding left of the bar and is as wide as the text plus two
                    // paddings. It is centred on the current section's slot, so section 3 with 20
                    // px slots and a 39 px box starts at top + margin + 60 - 9.5.
                    RectF previewRect = new RectF(mIndexbarRect.left - mPreviewPadding - previewTextWidth - 2 * mPreviewPadding,
                                                  mIndexbarRect.top + mIndexbarMargin + mCurrentSection * sectionHeight + (sectionHeight - previewSize) / 2,
                                                  mIndexbarRect.left - mPreviewPadding,
                                                  mIndexbarRect.top + mIndexbarMargin + mCurrentSection * sectionHeight + (sectionHeight - previewSize) / 2 + previewSize);
                    Path p = new Path();
                    p.moveTo(previewRect.left, previewRect.top);
                    p.lineTo(previewRect.right, previewRect.top);
                    // This point forms an arrow tip that juts previewSize/3 to the right, toward
                    // the bar.
                    p.lineTo(previewRect.right + previewSize / 3, previewRect.top + previewSize / 2);
                    p.lineTo(previewRect.right, previewRect.bottom);
                    p.lineTo(previewRect.left, previewRect.bottom);
                    p.lineTo(previewRect.left, previewRect.top);
                    
                    canvas.drawPath(p, previewPaint);
                    // The text baseline sits one padding plus the ascent below the box top,
                    // shifted one pixel left and one down.
                    canvas.drawText(mSections[mCurrentSection].toUpperCase(Locale.ENGLISH),
                                    previewRect.left + mPreviewPadding - 1,
                                    previewRect.top + mPreviewPadding - previewTextPaint.ascent() + 1,
                                    previewTextPaint);
                }                
                
                Paint indexPaint = new Paint(); 
                indexPaint.setColor(mIndexbarTextColor);
                indexPaint.setAlpha((int) (mIndexbarTextAlpha * mAlphaRate));
                indexPaint.setAntiAlias(true);
                indexPaint.setTextSize(12 * mScaledDensity);
                
                // Each section gets an equal slice of the bar height minus both margins, and
                // paddingTop centres one text line inside that slice.
                float sectionHeight = (mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length;
                float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
                for (int i = 0; i < mSections.length; i++) {
                	// Only the first character of each section name is drawn in the bar, so
                	// section names must be non-empty; the preview shows the whole name
                	// upper-cased.
                	String s = String.valueOf(mSections[i].charAt(0));
                    // Centres the letter horizontally within mIndexbarWidth.
                    float paddingLeft = (mIndexbarWidth - indexPaint.measureText(s)) / 2;
                    canvas.drawText(s,
                                    mIndexbarRect.left + paddingLeft,
                                    mIndexbarRect.top + mIndexbarMargin + sectionHeight * i + paddingTop - indexPaint.ascent(),
                                    indexPaint);
                }
            }
        }
    }

    /**
     * Returns true only for events it consumes, and IndexableListView then keeps those events from
     * the ListView.
     */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press starts indexing only when the bar is not fully hidden and the point lies on
            // it. setState(STATE_SHOWN) cancels any pending fade tick.
            if (mState != STATE_HIDDEN && contains(ev.getX(), ev.getY())) {
                setState(STATE_SHOWN);
                
                // Preview will be shown 
                mIsIndexing = true;
                // Determine which section the point is in, and move the list to that section
                mCurrentSection = getSectionByPoint(ev.getY());
                // The list's setSelection override also moves the row highlight to the section's
                // first position.
                mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Once indexing has started, every move is consumed even outside the bar, so the list
            // does not scroll under the finger; only moves inside the bar change the section.
            if (mIsIndexing) {
                // If this event moves inside the indexbar
                if (contains(ev.getX(), ev.getY())) {
                    // Determine which section the point is in, and move the list to that section
                    mCurrentSection = getSectionByPoint(ev.getY());
                    mListView.setSelection(mIndexer.getPositionForSection(mCurrentSection));
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsIndexing) {
                mIsIndexing = false;
                mCurrentSection = -1;
                // Clears the highlight of the row chosen while indexing.
                mListView.resetSelection();
            }
            
            // After the finger lifts, the fade-out starts following the 3000 ms delay set in
            // setState.
            if (!mIsAlwaysVisible && mState == STATE_SHOWN) {
                setState(STATE_HIDING);
            }
            break;
        }
        
        return false;
    }
    
    void onSizeChanged(int w, int h, int oldw, int oldh) {
        mListViewWidth = w;
        mListViewHeight = h;
        // Places the bar at the right edge, inset by the margin on the top, bottom and right; a
        // 480 x 800 list at density 1 gives left 456, top 2, right 478, bottom 798.
        mIndexbarRect = new RectF(w - mIndexbarMargin - mIndexbarWidth,
                                  mIndexbarMargin,
                                  w - mIndexbarMargin,
                                  h - mIndexbarMargin);
    }
    
    /**
     * A hidden bar starts fading in. When always visible, any state other than fully shown
     * restarts the fade-in from alpha 0.
     */
    void show() {
        if (mIsAlwaysVisible) {
            if (mState != STATE_SHOWN) {
                setState(STATE_SHOWING);
            }
        } else if (mState == STATE_HIDDEN) {
            setState(STATE_SHOWING);
        } else if (mState == STATE_HIDING) {
            setState(STATE_HIDING);
        }
    }
    
    void hide() {
        // Only a fully shown bar that is not pinned begins to hide; mid-fade states are left
        // alone.
        if (!mIsAlwaysVisible && mState == STATE_SHOWN) {
            setState(STATE_HIDING);
        }
    }
    
    /**
     * An adapter that is not a SectionIndexer is ignored and the previous indexer and sections are
     * kept. getSections must return a String array, or the cast throws ClassCastException.
     */
    void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            mIndexer = (SectionIndexer) adapter;
            mSections = (String[]) mIndexer.getSections();
        }
    }
    
    /**
     * Entering SHOWING resets alpha to 0 and queues an immediate tick. Entering HIDING sets alpha
     * to 1 and queues the first fade-out tick 3000 ms later, keeping the bar fully opaque for that
     * time. HIDDEN and SHOWN cancel pending ticks, and out-of-range values are ignored.
     */
    private void setState(int state) {
        if (state < STATE_HIDDEN || state > STATE_HIDING)
            return;
        
        mState = state;
        switch (mState) {
        case STATE_HIDDEN:
            mHandler.removeMessages(0);
            break;
        case STATE_SHOWING:
            mAlphaRate = 0;            
            fade(0);
            break;
        case STATE_SHOWN:
            mHandler.removeMessages(0);
            break;
        case STATE_HIDING:
            mAlphaRate = 1;
            fade(3000);
            break;
        }
    }
    
    private boolean contains(float x, float y) {
        // Determine if the point is in index bar region, which includes the right margin of the bar
        return (x >= mIndexbarRect.left && y >= mIndexbarRect.top && y <= mIndexbarRect.top + mIndexbarRect.height());
    }
    
    /**
     * Points above the first slot clamp to 0 and points in the bottom margin clamp to the last
     * section; otherwise the result is the offset from the first slot divided by the slot height.
     * For example, with bar top 2, height 496, margin 2 and 26 sections, slots are 492/26 ≈ 18.92
     * px, so y = 100 gives (100 - 4) / 18.92 ≈ 5.07, which is section 5.
     */
    private int getSectionByPoint(float y) {
        if (mSections == null || mSections.length == 0)
            return 0;
        
        if (y < mIndexbarRect.top + mIndexbarMargin)
            return 0;        
        
        if (y >= mIndexbarRect.top + mIndexbarRect.height() - mIndexbarMargin)
            return mSections.length - 1;
        
        return (int) ((y - mIndexbarRect.top - mIndexbarMargin) / ((mIndexbarRect.height() - 2 * mIndexbarMargin) / mSections.length));
    }
    
    /**
     * Keeps at most one pending tick: any queued message 0 is dropped before the new one is posted
     * delay ms from now.
     */
    private void fade(long delay) {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }
    
    /**
     * Each message is one animation tick whose action depends on mState, and HIDDEN ignores it.
     * The no-argument Handler binds to the creating thread's Looper, so this object must be built
     * on a thread that has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (mState) {
            case STATE_SHOWING:
                // Fade in effect
                mAlphaRate += (1 - mAlphaRate) * 0.2;
                // Each 10 ms tick closes 20% of the gap to 1, giving 0.2, 0.36, 0.488 and so on.
                // Alpha passes 0.9 on the 11th tick (1 - 0.8^11 ≈ 0.914) and then snaps to 1.
                if (mAlphaRate > 0.9) {
                    mAlphaRate = 1;
                    setState(STATE_SHOWN);
                }
                
                mListView.invalidate();
                // This tick is queued after the switch to SHOWN, so 10 ms later the SHOWN branch
                // runs and starts hiding unless the bar is always visible.
                fade(10);
                break;
            case STATE_SHOWN:
                // If no action, hide automatically
                if (!mIsAlwaysVisible) {
                    // Resets alpha to 1 and waits 3000 ms before the first fade-out tick.
                    setState(STATE_HIDING);
                }
                break;
            case STATE_HIDING:
                // Fade out effect
                mAlphaRate -= mAlphaRate * 0.2;
                // Alpha shrinks by 20% per tick (1, 0.8, 0.64 and so on) and drops below 0.1 on
                // the 11th tick (0.8^11 ≈ 0.086).
                if (mAlphaRate < 0.1) {
                    mAlphaRate = 0;
                    setState(STATE_HIDDEN);
                }
                
                mListView.invalidate();
                // Once the state is HIDDEN, this last queued tick matches no case and the loop
                // ends.
                fade(10);
                break;
            }
        }
    };
}
