// Stand-in for aphidmobile's FlipViewController, without OpenGL: shows one adapter page at a time and moves to the next or previous page on a drag.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * VERTICAL pages with an up (next) or down (previous) drag, HORIZONTAL with a left (next) or
 * right (previous) drag. A drag longer than the touch slop along that axis, and longer than
 * across it, turns the page when the finger lifts.
 */
public class FlipViewController extends FrameLayout {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int mFlipOrientation;
    private final int mTouchSlop;

    private Adapter mAdapter;
    private int mCurrentPosition;
    private View mCurrentView;

    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(mCurrentPosition);
        }

        @Override
        public void onInvalidated() {
            showPage(mCurrentPosition);
        }
    };

    public FlipViewController(Context context, int flipOrientation) {
        super(context);
        mFlipOrientation = flipOrientation;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Both methods are empty in this stub. In the library's FlipViewController, onResume and
     * onPause resume and pause its OpenGL surface.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        showPage(0);
    }

    /**
     * Pages are live views, so a refresh only redraws the page when it is the one shown; any
     * other index, -1 included, has nothing to redraw.
     */
    public void refreshPage(int pageIndex) {
        if (pageIndex == mCurrentPosition && mCurrentView != null) {
            mCurrentView.invalidate();
        }
    }

    public void refreshAllPages() {
        if (mCurrentView != null) {
            mCurrentView.invalidate();
        }
    }

    public int getFirstVisiblePosition() {
        return mCurrentPosition;
    }

    public void setSelection(int position) {
        showPage(position);
    }

    public void autoFlip(int pageIndex) {
        showPage(pageIndex);
    }

    private void showPage(int position) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            mCurrentPosition = 0;
            mCurrentView = null;
            removeAllViews();
            return;
        }
        mCurrentPosition = Math.max(0, Math.min(position, count - 1));
        View page = mAdapter.getView(mCurrentPosition, null, this);
        if (page != mCurrentView || page.getParent() != this) {
            removeAllViews();
            ViewParent parent = page.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(page);
            }
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mCurrentView = page;
    }

    private void flipBy(int step) {
        if (mAdapter == null) {
            return;
        }
        int target = mCurrentPosition + step;
        if (target >= 0 && target < mAdapter.getCount()) {
            showPage(target);
        }
    }

    private float along(MotionEvent event) {
        return mFlipOrientation == VERTICAL ? event.getY() - mDownY : event.getX() - mDownX;
    }

    private float across(MotionEvent event) {
        return mFlipOrientation == VERTICAL ? event.getX() - mDownX : event.getY() - mDownY;
    }

    /**
     * A drag past the touch slop, more along the flip direction than across it.
     */
    private boolean isFlip(MotionEvent event) {
        return Math.abs(along(event)) > mTouchSlop && Math.abs(along(event)) > Math.abs(across(event));
    }

    private void startDrag() {
        mDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isFlip(event)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isFlip(event)) {
                    startDrag();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isFlip(event)) {
                    flipBy(along(event) < 0 ? 1 : -1);
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
