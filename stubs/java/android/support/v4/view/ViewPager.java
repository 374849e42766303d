// Stand-in for the Android support library's android.support.v4.view.ViewPager.
package android.support.v4.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /**
         * Never called by this stub; the library reports the idle, dragging and settling states
         * here.
         */
        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private final SparseArray<Object> mItems = new SparseArray<>();
    private final SparseArray<FrameLayout> mPages = new SparseArray<>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private PageTransformer mPageTransformer;
    private ObjectAnimator mScrollAnimator;
    private int mCurItem;
    private float mDownX;
    private float mDownY;
    private int mDownScrollX;
    private boolean mDragging;

    public ViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                destroyPage(mItems.keyAt(i));
            }
            mAdapter.finishUpdate(this);
            mAdapter.mViewPager = null;
        }
        mAdapter = adapter;
        mCurItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.mViewPager = this;
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        // reverseDrawingOrder is ignored; the library uses it to reverse the order in which pages
        // are drawn.
        mPageTransformer = transformer;
        transformPages();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item != mCurItem) {
            mCurItem = item;
            populate();
            for (OnPageChangeListener listener : mListeners) {
                listener.onPageSelected(item);
            }
        }
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        if (getWidth() > 0) {
            mScrollAnimator = ObjectAnimator.ofInt(this, "scrollX", mCurItem * getWidth());
            mScrollAnimator.start();
        }
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position >= count || mAdapter.getItemPosition(mItems.valueAt(i)) == PagerAdapter.POSITION_NONE) {
                destroyPage(position);
            }
        }
        setCurrentItem(mCurItem);
        populate();
    }

    // Keeps the current page and its neighbours, each in a child container with a generated id.
    private void populate() {
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(mAdapter.getCount() - 1, mCurItem + 1);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position < first || position > last) {
                destroyPage(position);
            }
        }
        for (int position = first; position <= last; position++) {
            if (mItems.indexOfKey(position) < 0) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mPages.put(position, page);
                // Each item gets its own container, unlike the library, which passes the pager
                // itself to instantiateItem.
                mItems.put(position, mAdapter.instantiateItem(page, position));
            }
        }
        mAdapter.finishUpdate(this);
    }

    private void destroyPage(int position) {
        FrameLayout page = mPages.get(position);
        mAdapter.destroyItem(page, position, mItems.get(position));
        removeView(page);
        mPages.remove(position);
        mItems.remove(position);
    }

    private void transformPages() {
        int width = getWidth();
        if (mPageTransformer == null || width == 0) {
            return;
        }
        for (int i = 0; i < mPages.size(); i++) {
            View page = mPages.valueAt(i);
            mPageTransformer.transformPage(page, (float) (page.getLeft() - getScrollX()) / width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < mPages.size(); i++) {
            int position = mPages.keyAt(i);
            mPages.valueAt(i).layout(position * width, 0, (position + 1) * width, bottom - top);
        }
        if (!mDragging && (mScrollAnimator == null || !mScrollAnimator.isRunning())) {
            scrollTo(mCurItem * width, 0);
        }
        transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width == 0) {
            return;
        }
        int position = l / width;
        int pixels = l - position * width;
        for (OnPageChangeListener listener : mListeners) {
            listener.onPageScrolled(position, (float) pixels / width, pixels);
        }
        transformPages();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mAdapter != null && trackDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return false;
        }
        trackDrag(ev);
        return true;
    }

    // Follows a horizontal drag with the scroll position, then settles on the page it was dragged to.
    private boolean trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (mScrollAnimator != null) {
                mScrollAnimator.cancel();
            }
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownScrollX = getScrollX();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (mDragging) {
                int max = (mAdapter.getCount() - 1) * getWidth();
                scrollTo(Math.max(0, Math.min(max, (int) (mDownScrollX - dx))), 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging && getWidth() > 0) {
                mDragging = false;
                float offset = (float) getScrollX() / getWidth();
                // Picks the page from the drag direction and fixed thresholds only; the library
                // also weighs fling velocity and distance.
                setCurrentItem((int) (offset + (ev.getX() < mDownX ? 0.7f : 0.3f)));
            }
            mDragging = false;
            break;
        }
        return mDragging;
    }
}
