package com.cyvalor.mdn.flipboard;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal swipe on a view. The touch is never consumed, so the view itself still
 * gets its taps and scrolls.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private float x1, y1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float diffX = event.getX() - x1;
                float diffY = event.getY() - y1;
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD) {
                    if (diffX < 0) {
                        onSwipeLeft();
                    } else {
                        onSwipeRight();
                    }
                }
                break;
        }
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
