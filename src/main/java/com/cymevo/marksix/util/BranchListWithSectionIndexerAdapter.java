/*
 * Adds fast-scroll section indexing to BranchListAdapter, using the DistrictIndex array set
 * through setSections to give each section a label and a starting list position.
 */
package com.cymevo.marksix.util;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.List;

public class BranchListWithSectionIndexerAdapter extends BranchListAdapter implements SectionIndexer {

    public BranchListWithSectionIndexerAdapter(Context context, int resource, List<BranchListItem> items) {
        super(context, resource, items);
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, or with a section number past the end, the section number itself is
        // used as the position. For example, section 5 with three sections returns 5.
        return (mSections != null && section < mSections.length) ?
                        mSections[section].getPosition() : section;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        final String[] chars =
                (mSections != null) ?
                        new String[mSections.length] : new String[getCount()];

        // Without sections, it returns getCount() empty labels.
        if (mSections != null) {
            for (int i = 0; i < mSections.length; i++) {
                chars[i] = mSections[i].getIndex();
            }
        } else {
            for (int i = 0; i < chars.length; i++) {
                chars[i] = "";
            }
        }
        return chars;
    }
}
