/*
 * Fills a strip along the view's left edge whose right side bows inward on a quadratic curve,
 * painted in the overlay colour from resources. The three constructors share init, which sets up
 * the paint; onDraw builds the outline once from the view's height and then reuses it on every
 * later draw.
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

public class CurvedBackground extends View {

    private Path mPath;
    private int mBackgroundColor;
    private Paint mBackgroundPaint;

    public CurvedBackground(Context context) {
        super(context);
        init(context);
    }

    public CurvedBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurvedBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPath = new Path();
        mBackgroundColor = ContextCompat.getColor(context, R.color.black_overlay_high_alpha);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setColor(mBackgroundColor);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The outline is built only while the path is empty, so a later height change keeps the
        // first shape.
        if(mPath.isEmpty()) {
            float height = getHeight();
            // The strip's width at top and bottom follows from the height: a height of 100 gives
            // 40.
            float curveWidth = (float)(height / 2.5);

            mPath.reset();
            mPath.moveTo(0, 0);
            mPath.lineTo(curveWidth, 0);
            // With height 100, the curve runs from (40,0) to (40,100) with its control point at
            // (10,50), so the edge reaches x=25 at mid-height.
            mPath.quadTo(curveWidth / 4, height / 2, curveWidth, height);
            mPath.lineTo(0, height);
            mPath.close();
        }

        canvas.drawPath(mPath, mBackgroundPaint);

        super.onDraw(canvas);
    }

}
