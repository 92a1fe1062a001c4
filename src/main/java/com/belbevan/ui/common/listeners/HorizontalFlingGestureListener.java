package com.belbevan.ui.common.listeners;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

import de.greenrobot.event.EventBus;

/**
 * Turns flings into DiarySwipe events on the default EventBus: a mostly horizontal fling is a right
 * or left swipe (the way the finger moved), a mostly vertical downward fling is a down swipe. Short
 * or slow flings and upward ones are ignored.
 */
public class HorizontalFlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE_DP = 60;
    private static final int SWIPE_MIN_VELOCITY_DP = 200;

    private final float mMinDistance;
    private final float mMinVelocity;

    public HorizontalFlingGestureListener() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        mMinDistance = SWIPE_MIN_DISTANCE_DP * density;
        mMinVelocity = SWIPE_MIN_VELOCITY_DP * density;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The down event can be missing when the gesture started outside the watched view.
        if (e1 == null || e2 == null) {
            return false;
        }
        float deltaX = e2.getX() - e1.getX();
        float deltaY = e2.getY() - e1.getY();
        DiarySwipe swipe = null;
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (Math.abs(deltaX) >= mMinDistance && Math.abs(velocityX) >= mMinVelocity) {
                swipe = new DiarySwipe(deltaX > 0 ? DiarySwipe.RIGHT : DiarySwipe.LEFT);
            }
        } else if (deltaY >= mMinDistance && velocityY >= mMinVelocity) {
            swipe = new DiarySwipe(DiarySwipe.DOWN);
        }
        if (swipe == null) {
            return false;
        }
        EventBus.getDefault().post(swipe);
        return true;
    }

    public static class DiarySwipe {
        static final int RIGHT = 0;
        static final int LEFT = 1;
        static final int DOWN = 2;

        private final int mDirection;

        DiarySwipe(int direction) {
            mDirection = direction;
        }

        /**
         * The finger moved from left to right.
         */
        public boolean isRightSwipe() {
            return mDirection == RIGHT;
        }

        /**
         * The finger moved from right to left.
         */
        public boolean isLeftSwipe() {
            return mDirection == LEFT;
        }

        public boolean isDownSwipe() {
            return mDirection == DOWN;
        }
    }
}
