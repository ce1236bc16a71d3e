/*
 * Carries either a canvas, for one drawing pass, or a touch event, for one touch pass; the other
 * is null. The drawing methods work only with canvas args and getAction only with touch args. The
 * propagate flag is shared by all scenes in one SceneManager.handleEvent pass, which stops as soon
 * as it turns false.
 */
package com.solrodex.smap.scenario.novels.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * What a scene gets: the canvas to draw on, or the touch to handle.
 */
public class SceneArgs {

    private final Canvas canvas;
    private final MotionEvent event;
    private boolean propagate = true;

    public SceneArgs(Canvas canvas) {
        this.canvas = canvas;
        this.event = null;
    }

    public SceneArgs(MotionEvent event) {
        this.canvas = null;
        this.event = event;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    public int getAction() {
        return event.getActionMasked();
    }

    /** false: the event goes no further. */
    public void setPropagate(boolean propagate) {
        this.propagate = propagate;
    }

    public boolean isPropagating() {
        return propagate;
    }

    public void consume() {
        propagate = false;
    }

    public boolean isTouchInside(int x, int y, int w, int h) {
        // Bounds are half-open. With x 0 and w 100, a touch at 0 is inside and one at 100 is not.
        // With canvas args there is no event, so this is always false.
        return event != null && event.getX() >= x && event.getX() < x + w && event.getY() >= y && event.getY() < y + h;
    }
}
