/*
 * Describes one menu entry: its state code, text and icon resources, whether taps are handled and
 * whether it can stay highlighted, plus an ordered list of MenuSubItem children managed through
 * add, remove and indexOf. The notification methods return fixed "nothing to show" values, which
 * MenuItemListAdapter reads when drawing a row; a subclass can override them to show an icon or a
 * badge.
 */
package com.cymevo.marksix.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {
    /**
     * MenuItemListAdapter compares getNotificationType against these two values; any other value,
     * such as the default -1, shows neither an icon nor a badge.
     */
    public final static int BADGE = 1;
    public final static int ICON = 2;

    private int mState;
    private int mTextResId;
    private int mIconResId;
    private boolean mIsClickable;
    private boolean mIsSelectable;

    /**
     * Stays -1 unless the six-argument constructor supplies a sub-state.
     */
    private int mDefaultSubState = -1;

    private List<MenuSubItem> mMenuSubItemList;

    public MenuItem(int state, int textResId, int iconResId, boolean isClickable, boolean isSelectable) {
        mState = state;
        mIconResId = iconResId;
        mTextResId = textResId;
        mIsClickable = isClickable;
        mIsSelectable = isSelectable;

        mMenuSubItemList = new ArrayList<MenuSubItem>();
    }

    public MenuItem(int state, int textResId, int iconResId, boolean isClickable, boolean isSelectable, int defSubState) {
        mState = state;
        mIconResId = iconResId;
        mTextResId = textResId;
        mIsClickable = isClickable;
        mIsSelectable = isSelectable;
        mDefaultSubState = defSubState;

        mMenuSubItemList = new ArrayList<MenuSubItem>();
    }

    public int getState() {
        return mState;
    }

    public int getTextResId() {
        return mTextResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public boolean isClickable() {
        return mIsClickable;
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    public int getDefaultSubState() {
        return mDefaultSubState;
    }

    public void add(MenuSubItem i) {
        mMenuSubItemList.add(i);
    }

    public void remove(MenuSubItem i) {
        mMenuSubItemList.remove(i);
    }

    /**
     * Returns the live list, so changes made through it are seen by add, remove and indexOf.
     */
    public List<MenuSubItem> getMenuSubItemList() {
        return mMenuSubItemList;
    }

    public int indexOf(MenuSubItem i) { return mMenuSubItemList.indexOf(i); }

    /**
     * While this returns false, the adapter hides both notification views and never asks for the
     * type, badge text or icon.
     */
    public boolean showNotificationRequired(Context context) {
        return false;
    }

    public int getNotificationType() {
        return -1;
    }

    public String getBadgeText(Context context) {
        return null;
    }

    public int getNotificationIconResId() {
        return -1;
    }
}
