/*
 * Holds an area id with three names and returns one of them for a given language code.
 */
package com.cymevo.marksix.util;

import java.util.Locale;

public class Area {

	private int mId;
	private String mNameZh = "";
	private String mNameEn = "";
	private String mNameCn = "";
	
	public Area (int id, String nameZh, String nameEn, String nameCn) {
		this.mId = id;
		this.mNameZh = nameZh;
		this.mNameEn = nameEn;
		this.mNameCn = nameCn;
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Matches the code case-insensitively: "cn" and "en" pick those names, anything else gives the
	 * Zh name, and a null code throws.
	 */
	public String getName(String language) {
		return (language.toLowerCase(Locale.US).equals("cn") ? this.mNameCn : 
			language.toLowerCase(Locale.US).equals("en") ? this.mNameEn : this.mNameZh);
	}
}
