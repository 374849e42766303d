/*
 * Models a second-level menu entry. It is tied to a parent menu state and its own sub-state, and
 * carries display text built from a string resource with one optional format argument, click and
 * select flags, an optional preference key with a default value, and a list of MenuSubItemOption
 * choices. The nested MenuSubItemOption holds one choice: a sub-state, an integer value, and short
 * and detailed text resources that share one argument. MenuSubItemListAdapter renders getText and
 * marks items whose hasOptions is true; MenuSubItemOptionListAdapter renders each option's
 * getDetailedText.
 */
package com.cymevo.marksix.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MenuSubItem {
    private int mMenuState;
    private int mSubState;

    private int mTextResId;
    private Object mTextArg1 = null;

    /**
     * Stay null and -1 unless the seven-argument constructor is used.
     */
    private String mPreferenceKey = null;
    private int mDefaultValue = -1;

    private boolean mIsClickable;
    private boolean mIsSelectable;

    private List<MenuSubItemOption> mOptions;

    public MenuSubItem(int menuState, int subState, int textResId, boolean isClickable, boolean isSelectable) {
        mMenuState = menuState;
        mSubState = subState;
        mTextResId = textResId;
        mIsClickable = isClickable;
        mIsSelectable = isSelectable;

        mOptions = new ArrayList<MenuSubItemOption>();
    }

    public MenuSubItem(int menuState, int subState, int textResId, boolean isClickable, boolean isSelectable,
                       String preferenceKey, int defValue) {
        mMenuState = menuState;
        mSubState = subState;
        mTextResId = textResId;
        mIsClickable = isClickable;
        mIsSelectable = isSelectable;
        mPreferenceKey = preferenceKey;
        mDefaultValue = defValue;

        mOptions = new ArrayList<MenuSubItemOption>();
    }

    public int getMenuState() {
        return mMenuState;
    }

    public int getSubState() {
        return mSubState;
    }

    /**
     * The text resource and argument can change after construction; getText reads them on every
     * call, so a redrawn row shows the new text.
     */
    public void setTextResId(int resId) {
        mTextResId = resId;
    }

    public void setTextArg1(Object arg1) {
        mTextArg1 = arg1;
    }

    /**
     * When an argument is set, the resource string is used as a format pattern: a pattern "%d
     * draws" with argument 5 gives "5 draws". Without an argument the string is returned
     * unchanged, and any placeholders in it are left unfilled.
     */
    public String getText(Context context) {
        if (mTextArg1 != null) {
            return String.format(context.getResources().getString(mTextResId), mTextArg1);
        } else {
            return context.getResources().getString(mTextResId);
        }
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public String getPreferenceKey() {
        return mPreferenceKey;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    public void add(MenuSubItemOption o) {
        mOptions.add(o);
    }

    public void remove(MenuSubItemOption o) {
        mOptions.remove(o);
    }

    public int indexOf(MenuSubItemOption o) {
        return mOptions.indexOf(o);
    }

    public List<MenuSubItemOption> getOptions() {
        return mOptions;
    }

    /**
     * Both constructors create the list, so this is false only until the first option is added.
     */
    public boolean hasOptions() {
        if (mOptions != null && mOptions.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static class MenuSubItemOption {
        private int mSubState;
        private int mTextResId;
        private int mDetailedTextResId;
        private Object mTextArg1;
        private int mValue;

        /**
         * This form uses one resource for both the short and the detailed text, so getText and
         * getDetailedText return the same string.
         */
        public MenuSubItemOption(int subState, int value, int textResId, Object arg1) {
            mSubState = subState;
            mValue = value;
            mTextResId = textResId;
            mDetailedTextResId = textResId;
            mTextArg1 = arg1;
        }

        public MenuSubItemOption(int subState, int value, int textResId, int detailedTextResId, Object arg1) {
            mSubState = subState;
            mValue = value;
            mTextResId = textResId;
            mDetailedTextResId = detailedTextResId;
            mTextArg1 = arg1;
        }

        public int getSubState() {
            return mSubState;
        }

        public int getValue() {
            return mValue;
        }

        public int getTextResId() {
            return mTextResId;
        }

        public Object getTextArg1() {
            return mTextArg1;
        }

        public String getText(Context context) {
            if (mTextArg1 != null) {
                return String.format(context.getResources().getString(mTextResId), mTextArg1);
            } else {
                return context.getResources().getString(mTextResId);
            }
        }

        /**
         * Applies the same argument as getText, so both resource strings must accept it in their
         * format patterns.
         */
        public String getDetailedText(Context context) {
            if (mTextArg1 != null) {
                return String.format(context.getResources().getString(mDetailedTextResId), mTextArg1);
            } else {
                return context.getResources().getString(mDetailedTextResId);
            }
        }
    }
}
