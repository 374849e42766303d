package com.cymevo.marksix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;

import java.io.File;

/**
 * A simple cache file class for images
 */
public class CacheImageFile extends CacheFile {

	private static final String TAG = "CacheImageFile";
	
	public CacheImageFile(Context context) {
		super(context);
	}
	
	public CacheImageFile(Context context, boolean hashFilename) {
		super(context, hashFilename);
	}
	
	public CacheImageFile(Context context, String dir) {
		super(context, dir);
	}
	
	public CacheImageFile(Context context, String dir, boolean hashFilename) {
		super(context, dir, hashFilename);
	}
	/**
	 * Zero sizes are passed through to ImageFactory as the requested dimensions.
	 */
	public Bitmap getImage(final String fileKey) {
		return getImage(fileKey, 0, 0);
	}

	/**
	 * Loads a cached image, sampled to the requested size.
	 * @param fileKey A unique key that identifies the file
	 * @param reqWidth The requested display width of the image
	 * @param reqHeight The requested display height of the image
	 */
	public Bitmap getImage(final String fileKey, final int reqWidth, final int reqHeight) {
		return getImage(getFile(fileKey), reqWidth, reqHeight);
	}
	
	public Bitmap getImage(final File bitmapFile) {
		return getImage(bitmapFile, 0, 0);
	}
	
	/**
	 * Loads an image file, sampled to the requested size. Returns null if the file
	 * does not exist or cannot be decoded.
	 * @param bitmapFile A bitmap file
	 * @param reqWidth The requested display width of the image
	 * @param reqHeight The requested display height of the image
	 */
	public Bitmap getImage(final File bitmapFile, final int reqWidth, final int reqHeight) {
		Bitmap returnBitmap = null;
		
		try {
			if (bitmapFile.exists()) {
				returnBitmap = ImageFactory.getSampledBitmap(bitmapFile.getPath(), reqWidth, reqHeight);
			}
		} catch (Exception ex) {
        	Log.d(TAG, "getImage - Exception: " + ex.getMessage());
		}
		
		return returnBitmap;
	}
	
	/**
	 * Frames are read from keys named fileKey_0 to fileKey_(numFrames-1); each frame lasts
	 * refreshTime.
	 */
	public AnimationDrawable getAnimationDrawable(final String fileKey, final int numFrames, final int refreshTime) {
		AnimationDrawable animationDrawable = new AnimationDrawable();
		
		for (int i = 0; i < numFrames; i++) {
			String cacheFileTempKey = fileKey + "_" + String.valueOf(i);
			// A missing frame yields a null Bitmap handed to convertToDrawable.
			animationDrawable.addFrame(ImageFactory.convertToDrawable(mContext.getResources(), getImage(cacheFileTempKey)), refreshTime);
		}
		
		return animationDrawable;
	}
	
}
