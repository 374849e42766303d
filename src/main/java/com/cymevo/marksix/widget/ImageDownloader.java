package com.cymevo.marksix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Downloads and caches images from the internet asynchronously.
 * User must subclass this and implement onDownloaded(). You can
 * stop incoming download requests by using stopWork() or pauseWork()
 * API.
 * 
 */
public abstract class ImageDownloader {
	
	private final static String TAG = "ImageDownloader";
	
	private WeakReference<Context> mReference;
	private boolean mHashFilename = true;
	private int mStart;
	private int mEnd;
	private boolean mStopWork = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	
	/**
     * Constructor.
     *
     * @param context: Calling context.
     */
	public ImageDownloader(Context context) {		
		mReference = new WeakReference<Context>(context);
		setNoRange();
	}
	
	/**
     * Constructor.
     *
     * @param context: Calling context.
     * @param hash: passed on to CacheImageFile to decide whether the
	 * cached filename of the image is hashed.
	 *
     */
	public ImageDownloader(Context context, boolean hash) {	
		mReference = new WeakReference<Context>(context);
		mHashFilename = hash;
		setNoRange();
	}
	
	/**
     * Method to call to start image downloading.
     *
     * @param position: position in the list.
     * @param imageData: instance of InternetImage.
	 */
	public void download(int position, InternetImage imageData) {
		new ImageDownloaderTask(position).execute(imageData);
	}
	
	/**
     * Method to call to start image downloading.
     *
     * @param inetImages Instance of InternetImage.
	 */
	public void download(InternetImage... inetImages) {
		new ImageDownloaderTask().execute(inetImages);
	}
	
	/**
     * Set to download every image in the list.
	 */
	public void setNoRange() {
		mStart = -1;
		mEnd = -1;	
	}
	
	/**
     * Set to download only partial subset of the list.
     *
     * @param start Optional start position in the list.
     * @param end Optional end position in the list.
	 */
	public void setRange(int start, int end) {
		mStart = start;
		mEnd = end;
	}
	
	/**
	 * Start work.
	 */ 
	public void startWork() {
		mStopWork = false;
	}
	
	/**
     * Stop work for now.
	 */ 
	public void stopWork() {
		mStopWork = true;
	}
	
	/**
     * Force ImageDownloaderTask to pause in progress. The code
	 * must call continueWork() later on.
	 */
	public void pauseWork() {
		synchronized (mPauseWorkLock) {
			mPauseWork = true;
			mPauseWorkLock.notifyAll();
		}
	}
	
	/**
	 * Let ImageDownloaderTask continue.
	 */
	public void continueWork() {
		synchronized (mPauseWorkLock) {
			mPauseWork = false;
			mPauseWorkLock.notifyAll();
		}
	}
	
	/**
	 * Call back to notify to the user the task is done.
	 * The subclass just need to implement this method
	 * to get notified when everything is done. You should
	 * not call this method.
	 *
	 * @param allOkay true if everything goes fine.
	 * @param numDownloaded number of images downloaded.	
	 */
	protected abstract void onDownloaded(boolean allOkay, int numDownloaded);
	
	/**
	 * Internal class to handle image downloading.
	 */
	private class ImageDownloaderTask extends AsyncTask<InternetImage, Integer, Boolean> { 
		private int mPosition;
		private int mNumDownloaded;
		
		public ImageDownloaderTask() {
			mPosition = -1;
			mNumDownloaded = 0;
		}
		
		public ImageDownloaderTask(int position) {
			mPosition = position;
			mNumDownloaded = 0;
		}
		
		@Override
        protected Boolean doInBackground(InternetImage... inetImages) {		
			// If other thread calls pauseWork(), it will halt this thread. Other thread
		    // must call continueWork() to let it run again.
			//
		    synchronized (mPauseWorkLock) {
		        while (mPauseWork && !this.isCancelled()) {
		            try {
		                mPauseWorkLock.wait();
		            } catch (InterruptedException e) {
		            }
		        }
		    }
		    
		    boolean success = true;
			InternetImage inetImage = null;
			
			// A bound of -1 on either side means no range, so every request runs. With a range
			// set, the varargs download() uses position -1. That lies outside any range starting
			// at 0 or more, so such a task downloads nothing and reports false.
			if (mStart == -1 || mEnd == -1 || (mPosition >= mStart && mPosition <= mEnd)) {
				// The stop flag is read once per task, before the loop, so stopWork() does not
				// halt a loop already running.
				if (!mStopWork) {
					for (int i = 0; i < inetImages.length; i++) {
						inetImage = inetImages[i];
						Bitmap bmp = null;
						
						// Without a connection the image is skipped and success stays true.
						if (InternetAdvisor.isInternetConnected(mReference.get())) {
							CacheImageFile cif = new CacheImageFile(mReference.get(),
																	inetImage.getCacheDirectory(),
																	mHashFilename);
							if (inetImage.isDownloaded() && 
								cif.exists(inetImage.getCacheFileKey())) {
								// The cached bitmap only decides whether a download is needed; it
								// is recycled below either way.
								bmp = cif.getImage(inetImage.getCacheFileKey());
							} else if (inetImage.isDownloaded()) {
								// The cached file was removed, so the image is fetched again
								inetImage.setDownloadStatus(InternetImage.NEW_DOWNLOAD_ASSIGNMENT);
							}
							
							// Only images neither done nor in progress are fetched, so repeated
							// requests for the same InternetImage do not download it twice.
							if (bmp == null &&
								inetImage.getImageUrl() != null &&
								inetImage.isNewAssignment() && 
								!inetImage.isDownloaded() && !inetImage.isDownloading()) 
							{
								boolean imageSuccess = true;
								try {
									inetImage.setDownloadStatus(InternetImage.DOWNLOADING);
									HttpRequest request = HttpRequest.get(inetImage.getImageUrl());
									imageSuccess = request.ok();
									if (imageSuccess) {
										File file = cif.createFileIfNotExists(inetImage.getCacheFileKey());
										request.receive(file);
										inetImage.setDownloadStatus(InternetImage.DOWNLOAD_SUCCESS);
										mNumDownloaded++;
									} else {
										inetImage.setDownloadStatus(InternetImage.DOWNLOAD_FAILED);
									}
								} catch (Exception exc) {
									imageSuccess = false;
									inetImage.setDownloadStatus(InternetImage.DOWNLOAD_FAILED);
								} finally {
									// One failed image makes the whole task report false, while
									// the loop still tries the rest.
									success &= imageSuccess;
								}
							}
							
							if (bmp != null) {
								bmp.recycle();
							}
						}
					}
				} else {
					success = false;
				}
			} else {
				success = false;
			}
			
			return success;
        }
		
		@Override
		protected void onCancelled() {
		    super.onCancelled();
		    // If it needs to cancel, then it needs to resume as well.
		    //
		    synchronized (mPauseWorkLock) {
		        // Wakes a task waiting in doInBackground so it can see isCancelled() and leave the
		        // pause loop.
		        mPauseWorkLock.notifyAll();
		    }
		}
				
		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so subclasses can update views in
			// onDownloaded().
			ImageDownloader.this.onDownloaded(result, mNumDownloaded);
		}
	}
}
