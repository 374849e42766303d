/*
 * Pairs an index label with a list position; toString returns only the label.
 */
package com.cymevo.marksix.util;

public class DistrictIndex {
    private String mIndex;
    private int mPosition;
    public DistrictIndex(String index, int position) {
        mIndex = index;
        mPosition = position;
    }
    public String getIndex() {
        return mIndex;
    }
    public int getPosition() {
        return mPosition;
    }
    @Override
    public String toString() {
        return mIndex;
    }
}
