/*
 * An ad is a name-value paired image plus the URL to open when it is clicked. It is parceled as
 * the parent's five strings followed by the click URL.
 */
package com.cymevo.marksix.widget;

import android.os.Parcel;
import android.os.Parcelable;

public class SLAd
	extends NameValuePairedInternetImage
	implements Parcelable {

	private String mClickedUrl;
	
	public SLAd(String clickedUrl, String imageUrl,
		String cacheDirectory, String cacheFileKey,
		String name, String value) {
		
		super(imageUrl, cacheDirectory, cacheFileKey, name, value);
		mClickedUrl = clickedUrl;	
	}

	public SLAd(Parcel parcel) {		
		// The five reads run left to right and give the parent constructor its fields; the click
		// URL is read sixth, after them, matching writeToParcel.
		super(parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString());
		
		mClickedUrl = parcel.readString();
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
    	dest.writeString(mClickedUrl);
	}

	public static final Parcelable.Creator<SLAd> CREATOR = new Parcelable.Creator<SLAd>() {
		public SLAd createFromParcel(Parcel inputParcel) {
			return new SLAd(inputParcel);
		}

		public SLAd[] newArray(int size) {
			return new SLAd[size];
		}
	};

	public String getClickedUrl() {
		return mClickedUrl;
	}
}
