/*
 * Shows a chart image from the server and lets the user pan it with one finger and pinch-zoom it
 * with two. setImage reads the image from a local cache when the stored chart version is current.
 * Otherwise it starts a download, and the download callback records the new version and calls
 * setImage again. The first fit is done by resetImageMatrix only once the view has a width, so a
 * one-shot layout listener re-runs setImage after the first layout and after each configuration
 * change. During touches, matrix is the live transform and savedMatrix is the snapshot each
 * gesture is measured from.
 */
package com.cymevo.marksix;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevo.marksix.widget.CacheImageFile;
import com.cymevo.marksix.widget.ImageDownloader;
import com.cymevo.marksix.widget.InternetImage;

public class ChartActivity extends FragmentActivity implements View.OnTouchListener{

	private ImageView mChart;
	private InternetImage mInternetImage;
	
	/**
	 * On success the chart version is recorded before setImage runs, so setImage's version check
	 * passes and it shows the freshly cached file instead of starting another download. On failure
	 * the spinner is hidden and the connection error text is shown.
	 */
	private ImageDownloader mDownloader = new ImageDownloader(this){

		@Override
		protected void onDownloaded(boolean result, int numDownloaded) {
			if(result){
				AppData.updateChartVersion(ChartActivity.this);
				setImage();
			}else{
				findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
				TextView mTextError = (TextView) findViewById(R.id.text_error);
				mTextError.setText(R.string.warning_fail_to_connect_server);
				mTextError.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * matrix is the transform applied to the image. savedMatrix keeps it as it was when the
	 * current gesture began, so each move event starts from that snapshot instead of adding to the
	 * previous move.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	 
	/**
	 * Finger spacing recorded at the start of a pinch; the zoom factor is the current spacing
	 * divided by this value.
	 */
	private float oldDist = 1f;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	
	/**
	 * Gesture state is DRAG after one finger goes down, ZOOM after a second finger goes down more
	 * than 5 pixels away, and NONE once any finger lifts.
	 */
	private int mode = NONE;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	private static final String TAG = "Touch";
    /**
     * True while the image still needs its first fit. resetImageMatrix clears it and a
     * configuration change sets it again.
     */
    private boolean mFirstInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    UserPreference.loadLocale(this);
	    
	    setContentView(R.layout.activity_chart);
	    
	    // The spinner stays visible until setImage finds a cached chart.
	    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
	    mChart = (ImageView) findViewById(R.id.chart);
	    mChart.setOnTouchListener(this);
	    
	    View mBackButton = findViewById(R.id.back_button);
	    mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	    
	    TextView mTextError = (TextView) findViewById(R.id.text_error);
	    mTextError.setVisibility(View.INVISIBLE);
	    
	    // The view usually has no layout yet here, so setImage can show or download the image but
	    // skips the fit because the width is still 0.
	    setImage();
	    
	    // The listener removes itself after its first call. The fit therefore runs once per
	    // registration, and later layout passes do not undo the user's pan or zoom.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, 
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					setImage();
					v.removeOnLayoutChangeListener(this);
				}
			};

	    	mChart.addOnLayoutChangeListener(mLayoutChangeListener);
	    }

	    overridePendingTransition(R.anim.backview_enter, R.anim.frontview_exit);
	    
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Re-arms the first fit so the chart is fitted again to the new screen shape after the
		// next layout.
		mFirstInit = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, 
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					setImage();
					v.removeOnLayoutChangeListener(this);
				}
			};

	    	mChart.addOnLayoutChangeListener(mLayoutChangeListener);
	    }
	}
	
	@Override
	public void onBackPressed() {
		finish();
	    // Plays the reverse of the transition used in onCreate.
	    overridePendingTransition(R.anim.frontview_enter, R.anim.backview_exit);
	};
	
	public void setImage(){
		// The InternetImage is created once and reused, so isNewAssignment below sees the same
		// object on every call.
		if(mInternetImage == null)
		mInternetImage = new InternetImage(AppServer.Protocol.getChartUrl(), null, "chart");
		
		View progressBar = findViewById(R.id.progress_bar);

		CacheImageFile cif = new CacheImageFile(this, mInternetImage.getCacheDirectory());
		// The cache is used only when the stored chart version is marked up to date and the file
		// exists. Otherwise the old image is cleared and a download may start.
		if(AppData.isChartVersionUpdated(this) && cif.exists(mInternetImage.getCacheFileKey())){
			Bitmap bitmap = cif.getImage(mInternetImage.getCacheFileKey());
			mChart.setImageBitmap(bitmap);
			mChart.setScaleType(ImageView.ScaleType.MATRIX);
			progressBar.setVisibility(View.INVISIBLE);
			
			// Both checks must pass. A zero width would give a zero scale, and skipping the fit
			// after the first time keeps the user's zoom across repeated setImage calls.
			if(mChart.getWidth() > 0)
			if(mFirstInit)
				resetImageMatrix();
		}else{
			mChart.setImageBitmap(null);
			progressBar.setVisibility(View.VISIBLE);
			
			// A download starts only when isNewAssignment returns true for this image.
			if(mInternetImage.isNewAssignment())
				mDownloader.download(mInternetImage);
		}

	}
	
	/**
	 * Scales the cached bitmap to cover the view, using the larger of the width and height ratios
	 * and anchoring at the top-left. Example: a 1000x500 bitmap in a 500x800 view gives ratios 0.5
	 * and 1.6. The scale is 1.6, so the image fills the height and its 1600-pixel width runs past
	 * the right edge.
	 */
	public void resetImageMatrix(){
		CacheImageFile cif = new CacheImageFile(this, mInternetImage.getCacheDirectory());
		if(cif.exists(mInternetImage.getCacheFileKey())){
			Bitmap bitmap = cif.getImage(mInternetImage.getCacheFileKey());
			if(bitmap != null){
				float widthScale = (float)mChart.getWidth()/bitmap.getWidth();
				float heightScale = (float)mChart.getHeight()/bitmap.getHeight();
				float initScale = widthScale > heightScale ? widthScale : heightScale;
				matrix.reset();
				
				RectF drawableRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF viewRect = new RectF(0, 0, mChart.getWidth(), mChart.getHeight());
				matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.START);
				
				matrix.setScale(initScale, initScale, 0, 0);
				mChart.setImageMatrix(matrix);
				
				mFirstInit = false;
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v instanceof ImageView){
			ImageView view = (ImageView) v;
            view.setScaleType(ImageView.ScaleType.MATRIX);
            
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN:
	                savedMatrix.set(matrix);
	                start.set(event.getX(), event.getY());
	                Log.d(TAG, "mode=DRAG");
	                mode = DRAG;
	                break;
	            case MotionEvent.ACTION_UP:
	            // Lifting any finger ends the gesture. A pinch does not fall back to a drag when
	            // one finger stays down, so panning needs a new touch.
	            case MotionEvent.ACTION_POINTER_UP:
	                mode = NONE;
	                Log.d(TAG, "mode=NONE");
	                break;
	            case MotionEvent.ACTION_POINTER_DOWN: 
	                oldDist = spacing(event);
	                Log.d(TAG, "oldDist=" + oldDist);
	                // Spacing of 5 pixels or less starts no zoom, which keeps the later division
	                // by oldDist away from very small values.
	                if (oldDist > 5f) {
	                    savedMatrix.set(matrix);
	                    midPoint(mid, event);
	                    mode = ZOOM;
	                    Log.d(TAG, "mode=ZOOM");
	                }
	                break;
	            case MotionEvent.ACTION_MOVE:

	                if (mode == DRAG) { //movement of first finger
	                    // Starts from the snapshot and reads its translation and scale, so the
	                    // whole finger offset since ACTION_DOWN is clamped in one step.
	                    matrix.set(savedMatrix);
	                    
	                    float[] values =  new float[9];
	    				matrix.getValues(values);
	    				float moveX = values[Matrix.MTRANS_X];
	    				float moveY = values[Matrix.MTRANS_Y];
	    				float scaleX = values[Matrix.MSCALE_X];
	    				float scaleY = values[Matrix.MSCALE_Y];
	    				float imageW = view.getDrawable().getIntrinsicWidth();
	    				float imageH = view.getDrawable().getIntrinsicHeight();
	    				float imageWidth = scaleX * imageW;
	    				float imageHeight = scaleY * imageH;
	    				float offsetX = event.getX() - start.x;
	    				float offsetY = event.getY() - start.y;
	    				
	    				// An image narrower than the view is kept fully inside it. A wider image
	    				// must keep covering the view, so its left edge stays at or left of 0 and
	    				// its right edge at or right of the view width. Example: with view width
	    				// 500, image width 800 and translation -100, a move of +150 would put the
	    				// left edge at 50, so offsetX becomes 100 and the edge stops at 0.
	    				if(imageWidth <= view.getWidth()){//left, right direction is edged
		    				if(moveX + offsetX < 0){
		    					offsetX = -moveX;
		    				}else if(moveX + offsetX + imageWidth > view.getWidth()){
		    					offsetX = view.getWidth() - moveX - imageWidth;
		    				}
	    				}else{
	    					if(moveX + offsetX > 0){
		    					offsetX = -moveX;
		    				}else if(moveX + offsetX + imageWidth < view.getWidth()){
		    					offsetX = view.getWidth() - moveX - imageWidth;
		    				}
	    				}
	    				
	    				// Applies the same clamping vertically, using the view height and the
	    				// scaled image height.
	    				if(imageHeight <= view.getHeight()){//up, down direction is edged
	    					if(moveY + offsetY < 0){
		    					offsetY = -moveY;
		    				}if(moveY + offsetY + imageHeight > view.getHeight()){
		    					offsetY = view.getHeight() - moveY - imageHeight;
		    				}
	    				}else{
	    					if(moveY + offsetY > 0){
		    					offsetY = -moveY;
		    				}else if(moveY + offsetY + imageHeight < view.getHeight()){
		    					offsetY = view.getHeight() - moveY - imageHeight;
		    				}
	    				}

	    				matrix.postTranslate(offsetX, offsetY);
	                }
	                if (mode == ZOOM) { //pinch zooming
	                    float newDist = spacing(event);
	                    Log.d(TAG, "newDist=" + newDist);
	                    if (newDist > 5f) {
	                        matrix.set(savedMatrix);
	                        
	                        float[] values =  new float[9];
		    				matrix.getValues(values);
	                        float currentScale = values[Matrix.MSCALE_X];
	                        // The minimum zoom is 90% of the scale at which the image width
	                        // matches the view width. Example: a 500-wide view and a 1000-wide
	                        // image give 0.5, so the minimum is 0.45. At current scale 0.6, a
	                        // pinch ratio of 0.5 would reach 0.3, so scale becomes 0.45/0.6 = 0.75
	                        // and the result stops at 0.45.
	                        float initScale = (float) view.getWidth()/view.getDrawable().getIntrinsicWidth();
	                        float minimumScale = 0.9f * initScale;
	                        
	                        float scale = (newDist / oldDist);
	                        float newScale = currentScale * scale;
	                        
	                        if(newScale < minimumScale)
	                        	scale = minimumScale/currentScale;
	                        
	                        // Scales around the midpoint recorded when the second finger went
	                        // down, so that screen point stays fixed while zooming.
	                        matrix.postScale(scale, scale, mid.x, mid.y);
	                    }
	                }
	                break;
            }
            
            view.setImageMatrix(matrix);
            
            return true; // indicate event was handled
		}
		
		return false;
	}
	
	/** Determine the space between the first two fingers */
	protected float spacing(MotionEvent event) {
	   // Reads pointer indexes 0 and 1, so it is only called once two fingers are down, as in
	   // ACTION_POINTER_DOWN and ZOOM moves.
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return (float)Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	protected void midPoint(PointF point, MotionEvent event) {
	   float x = event.getX(0) + event.getX(1);
	   float y = event.getY(0) + event.getY(1);
	   point.set(x / 2, y / 2);
	}
	
	/** Show an event in the LogCat view, for debugging */
	protected void dumpEvent(MotionEvent event) {
	   String[] names = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , 
	   "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
	   StringBuilder sb = new StringBuilder();
	   int action = event.getAction();
	   int actionCode = action & MotionEvent.ACTION_MASK;
	   // names has ten entries covering action codes 0 to 9. For pointer down and up, the pointer
	   // index is pulled out of the upper action bits.
	   sb.append("event ACTION_" ).append(names[actionCode]);
	    if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	              || actionCode == MotionEvent.ACTION_POINTER_UP) {
	          sb.append("(pid " ).append(
	          (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	          sb.append(")" );
	   }
	   sb.append("[" );
	   for (int i = 0; i < event.getPointerCount(); i++) {
	       sb.append("#" ).append(i);
	       sb.append("(pid " ).append(event.getPointerId(i));
	       sb.append(")=" ).append((int) event.getX(i));
	       sb.append("," ).append((int) event.getY(i));
	       if (i + 1 < event.getPointerCount())
	           sb.append(";" );
	   }
	   sb.append("]" );
	   Log.d( "Touch Events ---------" , sb.toString());
	}
	
}
