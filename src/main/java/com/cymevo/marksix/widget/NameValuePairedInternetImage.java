/*
 * Adds a name string and a value string to an InternetImage and parcels five strings: URL, cache
 * directory, cache key, name and value. The status and dead flag are not written, so a copy read
 * back starts as a new assignment and is not marked dead.
 */
package com.cymevo.marksix.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class NameValuePairedInternetImage
	extends InternetImage
	implements Parcelable {
	
	protected String mName;
	protected String mValue;
	
	public NameValuePairedInternetImage(String imageUrl,
		String cacheDirectory, String cacheFileKey,
		String name, String value) {
		
		super(imageUrl, cacheDirectory, cacheFileKey);
		
		mName = name;
		mValue = value;
	}
	
	public NameValuePairedInternetImage(Parcel parcel) {		
		// Java evaluates these three arguments left to right, so the reads take URL, directory and
		// key in the order writeToParcel wrote them.
		super(parcel.readString(),
			parcel.readString(),
			parcel.readString());
		
		mName = parcel.readString();
		mValue = parcel.readString();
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
    	dest.writeString(mName);
    	dest.writeString(mValue);
	}

	public static final Parcelable.Creator<NameValuePairedInternetImage> CREATOR = new Parcelable.Creator<NameValuePairedInternetImage>() {
		public NameValuePairedInternetImage createFromParcel(Parcel inputParcel) {
			return new NameValuePairedInternetImage(inputParcel);
		}

		public NameValuePairedInternetImage[] newArray(int size) {
			return new NameValuePairedInternetImage[size];
		}
	};
	
	public String getName() {
		return mName;
	}
	
	public String getValue() {
		return mValue;
	}
}
