/*
 * Holds one sentence record: an id, a key, a locale, its index and the text. All are set once in
 * the constructor and only read through the getters, with no setters.
 */
package com.cymevo.marksix.util;

public class Sentence {
    private int mId;
    private String mKey;
    private String mLocale;
    private int mSentenceIndex;
    private String mSentence;

    public Sentence(int id, String key, String locale, int sentenceIndex, String sentence) {
        this.mId = id;
        this.mKey = key;
        this.mLocale = locale;
        this.mSentenceIndex = sentenceIndex;
        this.mSentence = sentence;
    }

    public int getId() {
        return mId;
    }

    public String getKey() {
        return mKey;
    }

    public String getLocale() {
        return mLocale;
    }

    public int getSentenceIndex() {
        return mSentenceIndex;
    }

    public String getSentence() {
        return mSentence;
    }
}
