/*
 * Turns raw touch events on a video view into three gestures plus a tap. A mostly vertical drag on
 * the right two fifths of the screen changes volume, one on the left two fifths changes
 * brightness, and a horizontal drag counts as a seek. onTouch measures each move against the last
 * accepted point. mTouchAction locks the first gesture chosen for the rest of that touch and is
 * reset on each ACTION_DOWN. Results reach subclasses through the empty hook methods at the end,
 * which callers override.
 */
package com.bralatec.pidio.utils;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bralatec.pidio.VideoPlayerActivity;

public class OnSwipeTouchListeners implements View.OnTouchListener {

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    private VideoPlayerActivity activity;
    /**
     * A value of -1 in mTouchX and mTouchY means no touch is in progress, so the first event of a
     * touch yields zero deltas. mVol holds the volume as a float so that small steps add up
     * between moves.
     */
    private float mTouchY = -1f, mTouchX = -1f, mVol;
    private int mSurfaceYDisplayRange;
    private float mInitTouchY;
    private int mTouchAction = TOUCH_NONE;


    public OnSwipeTouchListeners(VideoPlayerActivity activity)
    {
        this.activity = activity;
    }

    private void doBrightnessTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE &&
                mTouchAction != TOUCH_BRIGHTNESS)
            return;
        mTouchAction = TOUCH_BRIGHTNESS;

        // Screen y grows downward, so the sign flip makes an upward drag positive: dragging 108 px
        // up on a 1080 px range gives +0.1.
        y_changed = -y_changed / mSurfaceYDisplayRange;

        onSetBrightnessTouch(y_changed);
    }

    private void doVolumeTouch(float y_changed) {

        if (mTouchAction != TOUCH_NONE &&
                mTouchAction != TOUCH_VOLUME)
            return;

        // Converts the drag into volume steps: with a 1080 px range and a maximum of 15, a 108 px
        // upward drag adds 1.5. mVol keeps the fraction, while the value sent is clamped to 0..max
        // and truncated.
        float delta = -(y_changed / mSurfaceYDisplayRange) *
                activity.volumeHelper.getStreamMaxVolume();

        mVol += delta;
        int vol = (int) Math.min(Math.max(mVol, 0), activity.volumeHelper.getStreamMaxVolume());

        if (delta != 0f) {
            mTouchAction = TOUCH_VOLUME;

            onSetVolumeTouch(activity.volumeHelper.setAudioVolume(vol));
        }
    }

    /**
     * Claims the touch for seeking once the horizontal move reaches 1 cm, unless another gesture
     * already owns it.
     */
    private boolean isSeekTouch(
            int coef,
            float x_changed,
            boolean seek) {

        if (Math.abs(x_changed) < 1f)
            return false;

        if (mTouchAction != TOUCH_NONE &&
                mTouchAction != TOUCH_SEEK)
            return false;

        mTouchAction = TOUCH_SEEK;

        return true;
    }

    public void doSeekTouch(int coef, float x_changed, boolean seek) {
        isSeekTouch(
                coef,
                x_changed,
                seek);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float rx = 0f, ry = 0f, x_changed = 0f, y_changed = 0f,
                xgesturesize = 0f;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Set once, from the shorter screen side, so one full-range drag spans the whole volume or
        // brightness range in either orientation.
        if(mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(metrics.widthPixels, metrics.heightPixels);


        if (mTouchX != -1f && mTouchY != -1f) {

            y_changed = event.getRawY() - mTouchY;
            x_changed = event.getRawX() - mTouchX;
        }


        // A ratio above 2 later marks the move as mainly vertical. xgesturesize converts the
        // horizontal move from pixels to centimetres using the display's x density.
        float coef = Math.abs (y_changed / x_changed);
        xgesturesize = ((x_changed / metrics.xdpi) * 2.54f);

        rx = event.getRawX();
        ry = event.getRawY();

        float scrolldistanceUnit = ((mInitTouchY - ry) / metrics.xdpi + 0.5f) * 2.f;
        float scrolldistanceCentimeters = scrolldistanceUnit <= 1.f ? 1.f : scrolldistanceUnit;

        int[] location = new int[2];
        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        v.getLocationOnScreen(location);

        float xc = (rx - location[0]) / v.getWidth();
        xc = Math.round(xc);
        //Get the scaled touch point co-ordinate on Y axis
        float yc = (event.getRawY() - location[1])/ v.getHeight();
        yc = Math.round(yc);

        Log.e("onTouch", "Motion Action : " + event.getAction() );
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                mInitTouchY = ry;
                mTouchY = ry;
                mVol = activity.volumeHelper.getStreamVolume();
                mTouchAction = TOUCH_NONE;
                mTouchX = rx;

                break;

            case MotionEvent.ACTION_MOVE:

                if(mTouchAction != TOUCH_SEEK &&
                        coef > 2)
                {
                    // Moves under 5% of the range are ignored without moving the reference point,
                    // so they add up until one passes; on a 1080 px range that takes 54 px.
                    if (Math.abs(y_changed / mSurfaceYDisplayRange) < 0.05)
                        return false;
                    mTouchY = ry;
                    mTouchX = rx;

                    // Touches in the middle fifth fall in neither band and change nothing.
                    if((int) mTouchX > metrics.widthPixels * 3 / 5)
                        doVolumeTouch(y_changed);

                    if((int) mTouchX < metrics.widthPixels * 2 / 5)
                        doBrightnessTouch(y_changed);
                }
                else
                {

                    if(isSeekTouch(
                            Math.round(scrolldistanceCentimeters),
                            xgesturesize,
                            false))
                    {
                        doSeekTouch(
                                Math.round(scrolldistanceCentimeters),
                                xgesturesize,
                                false);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:

                // A touch that never became a gesture is treated as a tap: the hook runs first,
                // then the view's click handling.
                if (mTouchAction == TOUCH_NONE) {
                    onTapUpConfirmed();
                    v.performClick();
                }

                if (mTouchAction == TOUCH_SEEK)
                {
                    if(isSeekTouch(
                            Math.round(scrolldistanceCentimeters),
                            xgesturesize,
                            true))
                    {
                        doSeekTouch(
                                Math.round(scrolldistanceCentimeters),
                                xgesturesize,
                                true);
                    }
                }

                mTouchX = mTouchY = -1f;

                break;
        }
        // True once a gesture has claimed the touch, so the event is reported as consumed.
        return mTouchAction != TOUCH_NONE;
    }

    public void onTapUpConfirmed() { }

    public void onSetVolumeTouch(int volume) { }
    public void onSetBrightnessTouch(float brightness) { }



}
