/*
 * Decodes an image file downsampled by a power of two to suit the requested sizes, and wraps a
 * bitmap as a drawable.
 */
package com.cymevo.marksix.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageFactory {

	/**
	 * A required size of 0 leaves that side unlimited.
	 */
	public static Bitmap getSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass fills only outWidth and outHeight and decodes no pixels.
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		if (reqWidth > 0 || reqHeight > 0) {
			// Doubles the sample size while one more halving would keep each limited side at or
			// above its request. For example, a 4000x3000 image with a request of 1000x0 stops at
			// 4, because 4000 / 8 = 500 is below 1000.
			while ((reqWidth == 0 || options.outWidth / (sampleSize * 2) >= reqWidth)
					&& (reqHeight == 0 || options.outHeight / (sampleSize * 2) >= reqHeight)) {
				sampleSize *= 2;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A null bitmap gives an empty drawable.
	 */
	public static Drawable convertToDrawable(Resources resources, Bitmap bitmap) {
		return new BitmapDrawable(resources, bitmap);
	}
}
