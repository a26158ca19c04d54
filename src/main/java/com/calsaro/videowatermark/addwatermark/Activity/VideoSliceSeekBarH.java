/*
 * Holds a range [left, right] inside 0..maxValue and draws it as a grey track, a coloured span
 * with two round thumbs, and an optional red playing marker. The setters clamp a value to the
 * range, keep the thumbs at least progressMinDiff apart, redraw, and tell the listener. A touch
 * drag calls the same setters, so a change from code and a change by the user are reported the
 * same way. toX and toProgress convert between progress and pixels on a track inset by one thumb
 * radius at each end. While sliceBlocked is set, touches are not consumed.
 */
package com.calsaro.videowatermark.addwatermark.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over the video's duration, with a left and a right thumb and a playing marker.
 * Progress values are in the same unit as the max value (milliseconds here).
 */
public class VideoSliceSeekBarH extends View {
    public static final int NO_THUMB = 0;
    public static final int LEFT_THUMB = 1;
    public static final int RIGHT_THUMB = 2;

    public interface SeekBarChangeListener {
        void onRangeChanged(int leftProgress, int rightProgress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 0;
    private int progressMinDiff = 0;
    /**
     * -1 hides the playing marker; onDraw draws it only for values of 0 or more.
     */
    private int playingProgress = -1;
    private int selectedThumb = NO_THUMB;
    private boolean sliceBlocked = false;

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // Left is clamped into [0, right - minDiff], so with right 5000 and minDiff 1000 a request
        // for 4500 becomes 4000. rightProgress starts at 0, so a caller should set the max and
        // right first, or left is pushed to 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        notifyRangeChanged();
    }

    public void setRightProgress(int progress) {
        // Right is clamped into [left + minDiff, maxValue]; with left 2000, minDiff 1000 and max
        // 10000, a request for 2500 becomes 3000.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        notifyRangeChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /**
     * LEFT_THUMB or RIGHT_THUMB while that thumb is dragged, NO_THUMB otherwise.
     */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void setPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void clearPlayingProgress() {
        playingProgress = -1;
        invalidate();
    }

    private void notifyRangeChanged() {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    private float thumbRadius() {
        // Thumbs are a quarter of the view height in radius, so their diameter fills the middle
        // half of the view.
        return getHeight() / 4f;
    }

    private float toX(int progress) {
        float radius = thumbRadius();
        // Example: height 40 gives radius 10, width 220 gives a 200 px track, and progress 2500 of
        // 10000 maps to 10 + 200 * 0.25 = 60. Math.max keeps a max of 0 from dividing by zero.
        return radius + (getWidth() - 2 * radius) * progress / Math.max(1, maxValue);
    }

    private int toProgress(float x) {
        float radius = thumbRadius();
        // This inverts toX, so x 60 in the same view gives round(50 * 10000 / 200) = 2500. A
        // finger outside the track gives a value below 0 or above max, which the setters then
        // clamp.
        return Math.round((x - radius) * maxValue / Math.max(1f, getWidth() - 2 * radius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            // Returning false leaves the touch unconsumed, so the bar neither drags nor keeps the
            // gesture.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the finger is taken.
                selectedThumb = Math.abs(event.getX() - toX(leftProgress)) <= Math.abs(event.getX() - toX(rightProgress))
                        ? LEFT_THUMB : RIGHT_THUMB;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == LEFT_THUMB) {
                    setLeftProgress(toProgress(event.getX()));
                } else if (selectedThumb == RIGHT_THUMB) {
                    setRightProgress(toProgress(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection on up or cancel lets getSelectedThumb report that no drag
                // is in progress.
                selectedThumb = NO_THUMB;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float radius = thumbRadius();
        // The stroke is half the radius, so both the track and the marker lines scale with the
        // view height.
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, centerY, getWidth() - radius, centerY, paint);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawLine(toX(leftProgress), centerY, toX(rightProgress), centerY, paint);
        canvas.drawCircle(toX(leftProgress), centerY, radius, paint);
        canvas.drawCircle(toX(rightProgress), centerY, radius, paint);
        if (playingProgress >= 0) {
            paint.setColor(Color.RED);
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), paint);
        }
    }
}
