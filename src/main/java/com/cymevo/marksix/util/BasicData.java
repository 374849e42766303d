/*
 * Holds one id, key and value record; the constructor sets all three fields, and the class only
 * reads them afterwards.
 */
package com.cymevo.marksix.util;

public class BasicData {
	private int mId;
	private String mKey;
	private String mValue; 
	
	public BasicData (int id, String key, String value) {
		this.mId = id;
		this.mKey = key;
		this.mValue = value;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getKey() {
		return mKey;
	}
	
	public String getValue() {
		return mValue;
	}
}
