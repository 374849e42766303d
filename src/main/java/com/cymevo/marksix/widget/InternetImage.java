/*
 * Holds one remote image's URL, cache location and cache key, together with its download state, an
 * optional decoded bitmap, a dead flag and a free-form tag, and lets it travel through a Parcel.
 * Only the three strings, the status and the dead flag are parceled. The bitmap and the tag are
 * not written, so a copy rebuilt from a Parcel starts with both null.
 */
package com.cymevo.marksix.widget;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class InternetImage
	implements Parcelable {

	/**
	 * The is* checks compare the status with ==, so exactly one state holds at a time; a status
	 * outside these four values makes every check false.
	 */
	public static final int NEW_DOWNLOAD_ASSIGNMENT = 0;
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOADING = 2;
	public static final int DOWNLOAD_FAILED = 4;
	
	protected String mImageUrl;
	protected String mCacheDirectory;
	protected String mCacheFileKey;
	protected int mDownloadStatus;
	protected Bitmap mImage;
	protected boolean mMarkedDead;
	protected Object mTag;
	
	public InternetImage(String imageUrl, String cacheDirectory, String cacheFileKey) {		
		mImageUrl = imageUrl;
		mCacheDirectory = cacheDirectory;
		mCacheFileKey = cacheFileKey;
		mDownloadStatus = NEW_DOWNLOAD_ASSIGNMENT;
		mMarkedDead = false;
	}
	
	/**
	 * Fields are read in the exact order writeToParcel writes them, so a change to either order
	 * must be made in the other too.
	 */
	public InternetImage(Parcel parcel) {		
		mImageUrl = parcel.readString();
		mCacheDirectory = parcel.readString();
		mCacheFileKey = parcel.readString();
		mDownloadStatus = parcel.readInt();
    	// The dead flag travels as a one-element boolean array, matching the array that
    	// writeToParcel writes.
    	boolean[] bools = new boolean[1];
    	parcel.readBooleanArray(bools);    	
		mMarkedDead = bools[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(mImageUrl);
    	dest.writeString(mCacheDirectory);
    	dest.writeString(mCacheFileKey);
    	dest.writeInt(mDownloadStatus);
    	boolean[] bools = new boolean[1];
    	bools[0] = mMarkedDead;
    	dest.writeBooleanArray(bools);	
	}

	public static final Parcelable.Creator<InternetImage> CREATOR = new Parcelable.Creator<InternetImage>() {
		public InternetImage createFromParcel(Parcel inputParcel) {
			return new InternetImage(inputParcel);
		}

		public InternetImage[] newArray(int size) {
			return new InternetImage[size];
		}
	};
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public String getCacheDirectory() {
		return mCacheDirectory;
	}
	
	public String getCacheFileKey() {
		return mCacheFileKey;
	}

	public void setImage(Bitmap image) {
		mImage = image;
	}
	
	public Bitmap getImage() {
		return mImage;
	}
	
	public void setTag(Object tag) {
		mTag = tag;
	}
	
	public Object getTag() {
		return mTag;		
	}
	
	public boolean isDeadImage() {
		return mMarkedDead;
	}
	
	public void markDeadImage(boolean markedDead) {
		mMarkedDead = markedDead;
	}

	public boolean isNewAssignment() {
		return mDownloadStatus == NEW_DOWNLOAD_ASSIGNMENT;
	}
	
	public boolean isDownloaded() {
		return mDownloadStatus == DOWNLOAD_SUCCESS;
	}

	public boolean isFailed() {
		return mDownloadStatus == DOWNLOAD_FAILED;
	}
	
	public boolean isDownloading() {
		return mDownloadStatus == DOWNLOADING;
	}
	
	public void setDownloadStatus(int status) {
		mDownloadStatus = status;
	}
	
	public int getDownloadStatus() {
		return mDownloadStatus;
	}
}
