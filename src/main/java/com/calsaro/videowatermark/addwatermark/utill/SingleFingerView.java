/*
 * Carries the watermark sticker as a FrameLayout that wraps one ImageView and moves itself on a
 * one-finger drag. Each move shifts the view by the change in raw screen coordinates, keeps it
 * inside its parent's bounds, and writes the new top-left into the shared static WatermarkState.x
 * and y. Code that needs the watermark position reads those fields and not this view.
 */
package com.calsaro.videowatermark.addwatermark.utill;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.WatermarkState;

/**
 * The watermark sticker over the video preview. One finger drags it inside its container, and
 * every move stores its top-left position in WatermarkState.x and WatermarkState.y.
 */
public class SingleFingerView extends FrameLayout {
    /**
     * The image of the newest sticker; the opacity slider fades it.
     */
    public static ImageView imageView;
    private float lastRawX, lastRawY;

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each new instance replaces the static imageView, so only the latest sticker's image is
        // reachable through it.
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Lays the sticker out again and stores its current position.
     */
    public void refresh() {
        requestLayout();
        storePosition();
    }

    private void storePosition() {
        WatermarkState.x = getX();
        WatermarkState.y = getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are kept because event.getX is measured from this view,
                // which itself moves with each setX.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                View container = (View) getParent();
                // The new x is clamped to [0, parent width - own width]: a 200 px sticker in a
                // 1080 px container stays within 0..880. A sticker wider than the container is
                // pinned at 0.
                setX(Math.max(0, Math.min(getX() + event.getRawX() - lastRawX, container.getWidth() - getWidth())));
                setY(Math.max(0, Math.min(getY() + event.getRawY() - lastRawY, container.getHeight() - getHeight())));
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The position is stored on every move, so WatermarkState always holds the last
                // dragged spot.
                storePosition();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
