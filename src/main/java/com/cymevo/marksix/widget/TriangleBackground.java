/*
 * Fills the upper-left half of the view with a dark grey right triangle whose corners are the
 * view's top-left, top-right and bottom-left corners. onDraw builds the path lazily from the
 * current size, and onSizeChanged empties it so that the next draw rebuilds it to fit.
 */
package com.cymevo.marksix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cymevo.marksix.R;

public class TriangleBackground
	extends View {

	private Path mPath;
	private int	mBackgroundColor;
	private Paint mBackgroundPaint;
	
	public TriangleBackground(Context context) {
        super(context);
        init(context);
    }
    
    public TriangleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriangleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
    	mPath = new Path(); 
    	
    	// load common colors system wide
    	mBackgroundColor = ContextCompat.getColor(context, R.color.grey_dark);
    	
    	mBackgroundPaint = new Paint();
    	mBackgroundPaint.setAntiAlias(true);
    	mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
   		mBackgroundPaint.setColor(mBackgroundColor);
    }    
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath.reset();
    }

    @Override
    public void onDraw(Canvas canvas) {
		// The path is built from the drawn size and reused until onSizeChanged clears it.
		if (mPath.isEmpty()) {
			float width = getWidth();
			float height = getHeight();
    		mPath.reset();
    		// For a 300 by 100 view the points are (0,0), (300,0) and (0,100). The diagonal
    		// therefore runs from the top-right corner to the bottom-left corner, and the
    		// lower-right half stays uncovered.
    		mPath.moveTo(0, 0);
    		mPath.lineTo(width, 0);
    		mPath.lineTo(0, height);
    		mPath.close();
    	}
    	
    	canvas.drawPath(mPath, mBackgroundPaint);
    	super.onDraw(canvas);
    }
}
